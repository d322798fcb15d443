/*
 * Loads bitmaps for ImageViews from three tiers. It checks a map of soft references keyed by URL,
 * then a cache directory of files named after the URL's last path segment plus
 * AppConfig.APP_CACHE_FILE_EXTENSION, and otherwise downloads on a new thread. A downloaded bitmap
 * is put in the map, handed to the ImageCallBack through a Handler, and written to the directory
 * as PNG. The file gains the extension only after it is written, so a half-written file cannot
 * match the disk lookup. getInstance returns one shared object, so every caller uses the same
 * memory cache.
 */
package com.gardetor.android.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import com.gardetor.android.core.AppConfig;

public class AsyncBitmapImageLoader
{
	/**
	 * 图片cache
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = null;
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static AsyncBitmapImageLoader instance = null;
	
	private AsyncBitmapImageLoader()
	{
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AsyncBitmapImageLoader getInstance() {
		if(instance == null) {
			instance = new AsyncBitmapImageLoader();
		}
		return instance;
	}
	
	/**
	 *1.如果缓存中已经存在，取出来展示
	 *2.检查图片缓存目录，如果存在，取出来展示
	 *3.如果都不存在，创建线程下载展示并且保存下来
	 * @param imageView
	 * @param imageURL
	 * @param imageCacheDir 
	 * @param imageCallBack
	 * @return
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final String imageCacheDir, final ImageCallBack imageCallBack)
	{
		// If the key exists but its soft reference has been cleared, the disk directory is not
		// checked and the image is downloaded again.
		if (imageCache.containsKey(imageURL))
		{
			SoftReference<Bitmap> reference = imageCache.get(imageURL);// 获取软引用的图片对象
			Bitmap bitmap = reference.get();// 通过软引用，获取图片对象
			if (bitmap != null)
			{
				return bitmap;
			}
		} else {
			//检测图片缓存文件夹有没有存在
			String bitmapName = getFileName(imageURL);  
			// listFiles returns null when the directory is missing or unreadable, which falls
			// through to the download.
			File cacheDir = new File(imageCacheDir);
			File[] cacheFiles = cacheDir.listFiles(); 
			int i = 0; 
			if (null != cacheFiles) { 
				for (; i < cacheFiles.length; i++) { 
					if (bitmapName.equals(cacheFiles[i].getName())) { 
						break; 
					} 
				} 
				if (i < cacheFiles.length) {
					// The path is plain concatenation, so imageCacheDir must end with a separator;
					// bitmapName already includes the cache extension. A disk hit is not added to
					// the memory cache, so every call rereads the file.
					return BitmapFactory.decodeFile(imageCacheDir + bitmapName);
				} 
			} 
		}
		// The no-argument Handler binds to the calling thread's Looper, so loadBitmap must be
		// called on a thread that has one, and the callback runs on that thread.
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
				super.handleMessage(msg);
			}
		};
		//如果图片缓存和图片缓存文件夹都不存在图片
		new Thread()
		{
			public void run()
			{
				// A failed connection or an undecodable answer gives no bitmap: nothing is cached,
				// sent or saved, and the default picture stays.
				InputStream in = getStreamFromURL(imageURL);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {}
				if (bitmap == null) {
					return;
				}
				// 将此图片的软应用添加到缓存中
				imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				// Sent before the disk write, so the view updates without waiting for the file.
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
				
				//检查图片缓存文件夹是否存在
				File dir = new File(imageCacheDir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				// Written without the ".cache" suffix; the rename below adds it once the image is saved.
				File bitmapFile = new File(imageCacheDir + imageURL.substring(imageURL.lastIndexOf("/") + 1));
				if(!bitmapFile.exists()){
					try{
						bitmapFile.createNewFile();
					}catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(bitmapFile);
					// Always saved as PNG, whatever the source format; PNG ignores the quality
					// value of 100.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					//下载完成，加.cache后缀，用于检测
					String fullPath = bitmapFile.getPath();
					bitmapFile.renameTo(new File(fullPath+AppConfig.APP_CACHE_FILE_EXTENSION));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {}
				}
			}
		}.start();
		// Null means the image will arrive later through the callback, once it loads.
		return null;
	}

	/**
	 * 获得图片缓存文件名
	 * @param imageURL
	 * @return
	 */
	public static String getFileName(String imageURL) { 
		// "x/pic.png" gives "pic.png" followed by APP_CACHE_FILE_EXTENSION; for a URL with no "/",
		// lastIndexOf returns -1 and the whole string is kept.
		StringBuffer result = new StringBuffer(); 
		result.append(imageURL.substring(imageURL.lastIndexOf("/")+ 1)); 
		result.append(AppConfig.APP_CACHE_FILE_EXTENSION); 
		return result.toString(); 
	}


	/**
	 * 4.图片在线资源获取
	 * @param imageURL
	 * @return
	 */
	public static InputStream getStreamFromURL(String imageURL)
	{
		// Any failure, including a malformed URL or an HTTP error status that makes getInputStream
		// throw, is only printed and yields null.
		InputStream in = null;
		try
		{
			URL url = new URL(imageURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			in = connection.getInputStream();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * [图片回调]
	 * 
	 */
	public interface ImageCallBack
	{
		/**
		 * Called on the Handler's thread, and only for bitmaps that came from the network; cache
		 * hits are returned directly from loadBitmap.
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
