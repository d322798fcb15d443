package com.gardetor.android.common.downloader2.thread;

import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Part;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.common.downloader2.state.Downloading;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @描述：下载一个分块中还没下载的字节到它的分块文件；资源离开下载中状态(暂停、删除)时停止，
 * 最后一个分块完成时合并文件
 */
public class DownloadThread extends Thread {

	private Resource r;
	private RandomAccessFile file;
	private Part part;

	public DownloadThread(Resource r, RandomAccessFile file, Part part) {
		this.r = r;
		this.file = file;
		this.part = part;
		// Creating a thread already moves the resource to DOWNLOADING, before start; finish only
		// acts while that state holds.
		r.setState(DownloadContext.DOWNLOADING);
	}

	@Override
	public void run() {
		boolean failed = false;
		try {
			// A thread left from before a pause and resume may still hold this part; the newer
			// one waits and goes on from its done.
			synchronized (part) {
				fetch();
			}
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		} finally {
			try {
				// The part file is closed on success and failure alike; a close error is ignored
				// and does not mark the part failed.
				file.close();
			} catch (IOException e) {
			}
		}
		// finish runs after the part's lock is released, so no thread holds a part lock and the
		// resource lock together.
		finish(failed);
	}

	private void fetch() throws IOException {
		// Parts split from an unknown size have no bytes to ask for.
		if (part.getLength() < 1)
			throw new IOException("size unknown: " + r.getUrl());
		// A complete part sends no request and counts as success.
		if (part.getDone() >= part.getLength())
			return;
		// Resume point: with begin 1000, done 200, length 500 the request is bytes=1200-1499.
		int from = part.getBegin() + part.getDone();
		HttpURLConnection conn = (HttpURLConnection) new URL(r.getUrl()).openConnection();
		// A stalled connect or read ends after ten seconds with an IOException, which marks the
		// part failed.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestProperty("Range", "bytes=" + from + "-"
				+ (part.getBegin() + part.getLength() - 1));
		int code = conn.getResponseCode();
		// 200 is the whole file, which only fits a range that starts at 0
		if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && from == 0))
			throw new IOException("HTTP " + code + ": " + r.getUrl());
		InputStream in = conn.getInputStream();
		try {
			// The part file holds only this part's bytes, so its offset is done, not begin + done.
			file.seek(part.getDone());
			byte[] buf = new byte[8192];
			int n;
			// Leaving Downloading stops the loop at once; done keeps what was written so a later
			// thread resumes there.
			while (r.getState() instanceof Downloading && part.getDone() < part.getLength()
					&& (n = in.read(buf)) != -1) {
				// Caps each write at what the part still lacks, so a longer body, such as a whole
				// file under 200, never spills past the part.
				n = Math.min(n, part.getLength() - part.getDone());
				file.write(buf, 0, n);
				part.setDone(part.getDone() + n);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		// A stream that ends early while still downloading is a failure; stopping for a pause or
		// delete is not.
		if (r.getState() instanceof Downloading && part.getDone() < part.getLength())
			throw new IOException("connection closed at " + from + "+" + part.getDone());
	}

	/**
	 * Under the resource's lock only one thread ends it: the first failure sets FAILED, and the
	 * thread that sees every part done joins the files and sets FINISHED. A paused or deleted
	 * resource is left as it is. Either end is reported to the screens.
	 */
	private void finish(boolean failed) {
		synchronized (r) {
			if (!(r.getState() instanceof Downloading))
				return;
			if (!failed) {
				// doDownload may still be adding parts
				if (r.getParts().size() < r.getThreadSize())
					return;
				// Any unfinished part means another thread will end the resource later.
				for (Part p : r.getParts()) {
					if (p.getDone() < p.getLength())
						return;
				}
				try {
					joinParts();
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			r.setState(failed ? DownloadContext.FAILED : DownloadContext.FINISHED);
		}
		// Only the thread that changed the state gets here, and it reports outside the lock.
		AppContext.dh.onFinised(r);
	}

	/**
	 * 按顺序把分块文件合并成fileName，再删除分块文件
	 */
	private void joinParts() throws IOException {
		FileOutputStream out = new FileOutputStream(new File(r.getFilePath(), r.getFileName()));
		try {
			byte[] buf = new byte[8192];
			// Parts are joined in list order, which must match the order of their begin offsets.
			for (Part p : r.getParts()) {
				FileInputStream in = new FileInputStream(DownloadUtil.getPartFilePath(r, p));
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
		// Part files are deleted only after the joined file closed without error; a failed join
		// leaves them in place.
		DownloadUtil.deletePartFiles(r);
	}

}
