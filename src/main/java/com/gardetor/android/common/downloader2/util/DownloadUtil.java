/*
 * Helpers for the downloader: finding external storage, deriving file names and part-file paths,
 * deleting a resource's part files, and formatting dates, durations and sizes for display.
 * SERIALIZABLE_FILE is computed once, when the class loads, from the external storage root.
 */
package com.gardetor.android.common.downloader2.util;

import android.os.Environment;

import com.gardetor.android.common.downloader2.object.Part;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.core.AppException;
import com.gardetor.android.core.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @描述：下载中使用的工具
 * 
 */
public class DownloadUtil {

	private static SimpleDateFormat format = 
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	//序列化文件位置
	public static final File SERIALIZABLE_FILE = 
			new File(getSDCARDRootPath()+File.separator+"jfzApp"
					+File.separator+AppConfig.DOWNLOAD_TASK_FILE_NAME);
	
	/**
	 * Returns null when storage is not mounted, after passing an exception to AppException.io.
	 */
	public static String getSDCARDRootPath(){
		if(checkSDCARDExists()){
			return Environment.getExternalStorageDirectory().getPath();
		}
		AppException.io(new Exception("SDCARD not exist"));
		return null;
	}
	
	/**
	 * Returns the text after the last "/", so "a/b.apk" gives "b.apk"; it gives null when there is
	 * no "/" and an empty string when the address ends in "/".
	 */
	public static String getFileName(String address) {
		if (address.indexOf("/") != -1)
			return address.substring(address.lastIndexOf("/")+1, address.length());
		else
			return null;
	}


	public static boolean checkSDCARDExists(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Paths are built with getPartFilePath, matching the way DownloadHandler opens part files.
	 */
	public static void deletePartFiles(Resource resource) {
		List<Part> parts = resource.getParts();
		for(Part part : parts){
			File partFile = new File(getPartFilePath(resource, part));
			if(partFile.exists()){
				// A part file that cannot be deleted stays behind.
				partFile.delete();
			}
		}
	}

	public static String getPartFilePath(Resource resource, Part part) {
		return resource.getFilePath()+File.separator+part.getPartName();
	}
	
	/**
	 * 格式化时间
	 * @param d
	 * @return
	 */
	public static String formatDate(Date d) {
		return format.format(d);
	}

	/**
	 * For 3725 seconds: 3725/3600 gives 1h, the remainder 125 gives 2m, and 5 is left over as 5s,
	 * producing "1h 2m 5s".
	 */
	private String toTimeString(long secs){
		String result = "";
		result+=(secs/3600)+"h ";
		secs = secs%3600;
		result+=(secs/60)+"m ";
		result+=secs%60+"s";
		return result;
	}
	
	
	/**
	 * Divides by 1024 at most three times, so G is the largest unit; 1536 gives "1.50 K" and 500
	 * gives "500.00 B".
	 */
	public static String toSizeString(int size){
		float result = size;
		String unit = "B";
		if(result >= 1024){
			unit = "K";
			result /= 1024;
		}
		if(result >= 1024){
			unit = "M";
			result /= 1024;
		}
		if(result >= 1024){
			unit = "G";
			result /= 1024;
		}
		//保留2位小数
		return String.format("%.2f %s", result,unit);
	}

}
