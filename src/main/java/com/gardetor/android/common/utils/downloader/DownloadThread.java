/*
 * Downloads one byte range of a shared file over HTTP, optionally through a proxy, and reports
 * each change of state to its Downloader. The manager must call setManager and setDest before
 * startThread, since run uses both. pauseThread clears the flag that the read loop checks, and the
 * worker then reports itself paused.
 */
package com.gardetor.android.common.utils.downloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * One worker for the inclusive byte range start..end of the target file; it reruns itself on its
 * own thread after a broken transfer until the range is complete or it is paused, and stops as
 * paused when the server refuses the range or cannot be reached.
 */
public class DownloadThread extends Thread implements Serializable {

	private static final long serialVersionUID = 329495738880003986L;

	private URL src;
	private long start;
	private long end;
	private long completed;
	private transient RandomAccessFile dest;
	private volatile boolean canContinue;
	private transient Thread t;
	private transient BufferedInputStream bin;
	private transient Downloader manager;
	private SocketAddress proxyAddr;
	DownloadThread(URL src, SocketAddress proxyAddr, int start, int end) {
		this.src = src;
		this.start = start;
		this.end = end;
		this.proxyAddr = proxyAddr;
	}

	public void run() {
		boolean connected = false;

		// A fully written range needs no request; e.g. start 0 and end 999 make 1000 bytes, so
		// completed 1000 reports finished at once.
		if (completed == end - start + 1) {
			manager.addConnected();
			manager.addFinished();
		} else {
			try {
				URLConnection conn;
				if (proxyAddr != null) {
					conn = src.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddr));
				} else {
					conn = src.openConnection();
				}

					if (manager.isResumeSupported()){
						conn.setConnectTimeout(10000);
					} else{
						// Without resume support the range restarts from its first byte, so the
						// written count is reset.
						completed = 0;
					}
					// Requests only the unwritten rest of the range, e.g. start 0, end 999 and
					// completed 400 give bytes=400-999.
					conn.setRequestProperty("Range", "bytes="
							+ (start + completed) + "-" + end);
					if (manager.isResumeSupported()){
						conn.setReadTimeout(10000);
					}
				if (canContinue) {
					int response = ((HttpURLConnection) conn)
							.getResponseCode();

					// Any status other than 200 or 206 stops this worker as paused.
					if (response != HttpURLConnection.HTTP_OK && response != HttpURLConnection.HTTP_PARTIAL) {
						manager.addConnected();
						manager.addPaused();
					} else {
						bin = new BufferedInputStream(conn
								.getInputStream());
						manager.addConnected();
						connected = true;

						byte[] data = new byte[1024];
						int i;

						while (canContinue) {
							i = bin.read(data);

							if (i == -1) {
								break;
							}

							// All workers share one RandomAccessFile, so seek, write and count
							// update happen under its lock; otherwise another worker could move
							// the file pointer between seek and write.
							synchronized (dest) {
								dest.seek(start + completed);
								dest.write(data, 0, i);

								completed += i;
							}
						}

						if (canContinue) {
							if (completed != end - start + 1) {
								manager.addDisconnected();
								// The stream ended early, so the worker restarts on a fresh
								// thread; returning skips the close below, which startThread does
								// instead.
								startThread();
								return;
							} else {
								manager.addFinished();
							}
						} else {
							manager.addPaused();
						}
						bin.close();
					}
				} else {
					manager.addPaused();
				}
			} catch (SocketTimeoutException e) {
				if (canContinue) {
					if (connected) {
						manager.addDisconnected();
					}

					// A timeout restarts the worker even when no connection was counted; only a
					// counted connection is undone first.
					startThread();
				} else {
					if (!connected) {
						manager.addConnected();
					}

					manager.addPaused();
				}
			} catch (IOException e) {
				if (canContinue && connected) {
					manager.addDisconnected();

					startThread();
				} else {
					if (!connected) {
						manager.addConnected();
					}

					manager.addPaused();
				}

				e.printStackTrace();
			}
		}
	}

	public void startThread() {
		try {
			if (bin != null) {
				bin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		canContinue = true;
		// A Thread can be started only once, so each run, retries included, goes on a new Thread
		// wrapping this object.
		t = new Thread(this);
		t.start();
	}

	public void pauseThread() {
		// With no loop running nothing else will report this worker, so the pause is reported here
		// with its matching connect.
		if (!canContinue) {
			manager.addConnected();
			manager.addPaused();
		} else {
			canContinue = false;
			if (completed == end - start + 1) {
				manager.addConnected();
				manager.addPaused();
			}
		}
	}

	public long getCompleted() {
		return completed;
	}

	public void setManager(Downloader manager) {
		this.manager = manager;
	}

	public void setDest(RandomAccessFile dest) {
		this.dest = dest;
	}
}
