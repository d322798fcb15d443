package com.gardetor.android.common.downloader2.object;

import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.state.TaskState;
import com.gardetor.android.common.utils.downloader.Downloader;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @描述：一个下载任务：url上的文件按线程数分块(Part)下载到保存目录，完成后合并为fileName
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = -6018372545101937152L;

	private String id;
	private String url;
	//保存目录
	private String filePath;
	private String fileName;
	private String title;
	private int threadSize;
	//文件字节数，小于1为未知
	private int size;
	/**
	 * Threads add and the timer and list read at the same time, so iteration works on a snapshot.
	 */
	private List<Part> parts = new CopyOnWriteArrayList<Part>();
	/**
	 * Every resource starts in CONNECTION, whose destory runs at the first setState.
	 */
	private volatile TaskState state = DownloadContext.CONNECTION;
	private Date downloadDate;
	//已用时间(秒)
	private int costTime;

	public Resource(String id, String url, String filePath, String fileName,
			String title, int threadSize) {
		this.id = id;
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
		this.title = title;
		this.threadSize = threadSize;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getTitle() {
		return title;
	}

	public int getThreadSize() {
		return threadSize;
	}

	/**
	 * While unknown, each call asks the url for its length (the connecting step before the file is
	 * split); a failed request leaves it unknown.
	 */
	public int getSize() {
		if (size < 1) {
			try {
				size = Downloader.getFileLength(new URL(url));
			} catch (MalformedURLException e) {
				// A malformed url only logs; size stays below 1, so getProgress reports 0 and the
				// next getSize tries again.
				e.printStackTrace();
			}
		}
		return size;
	}

	public List<Part> getParts() {
		return parts;
	}

	public TaskState getState() {
		return state;
	}

	/**
	 * The old state's destory runs, then the new state's init (pause, failed and finished stop the
	 * timer).
	 */
	public void setState(TaskState state) {
		// The old state is torn down while the field still holds it. Setting the same state again
		// runs its destory and then its init.
		this.state.destory(this);
		this.state = state;
		state.init(this);
	}

	public Date getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(Date downloadDate) {
		this.downloadDate = downloadDate;
	}

	public int getCostTime() {
		return costTime;
	}

	public void setCostTime(int costTime) {
		this.costTime = costTime;
	}

	/**
	 * 已下载的字节数(全部分块)
	 */
	public int getCurrentLength() {
		int length = 0;
		// A part added while this sum runs is left out until the next call.
		for (Part p : parts) {
			length += p.getDone();
		}
		return length;
	}

	/**
	 * 平均速度(字节/秒)
	 */
	public int getSpeed() {
		// Integer division: 1,500,000 bytes over 60 s gives 25000; no elapsed time gives 0 rather
		// than dividing by zero.
		return costTime > 0 ? getCurrentLength() / costTime : 0;
	}

	/**
	 * 进度 0-100，大小未知时为0
	 */
	public int getProgress() {
		// Reads the size field, not getSize, so progress never triggers a network lookup. 100L
		// keeps the product in long; e.g. 750 of 3000 bytes gives 25.
		return size < 1 ? 0 : (int) (getCurrentLength() * 100L / size);
	}

}
