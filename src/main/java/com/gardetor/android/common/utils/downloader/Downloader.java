/*
 * Coordinates a multi-part HTTP download into one file: run probes the URL with a Range request,
 * splits the length among DownloadThread workers, starts them on a shared RandomAccessFile and
 * then reports progress each second until running is cleared. Workers call back into the
 * synchronized add methods, whose counters decide when every range has paused or finished; those
 * paths close the file and stop the progress loop. resumeDownload runs this object on a new
 * thread, and threads, completed and done are serializable so a stored download can resume its
 * ranges.
 */
package com.gardetor.android.common.utils.downloader;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class Downloader extends Thread implements Serializable {
    
    private static final long serialVersionUID = 9008526655708665262L;
    private DownloadThread[]  threads;
    private int downloadType = 0;
    public static final int TARGETTYPE_VIDEO = 1;


    private transient RandomAccessFile randomDest;
    
    private transient int length;
    private int completed;
    private transient int startByte;

    private transient int connected;
    private transient int paused;
    private transient int finished;
    
    private transient OnDownloadListener listener;
    private transient Date startTime;

    private transient boolean destroyed;
    private boolean done;
    private boolean resumeSupported;
    private transient boolean running;

    private String algorithm;

    private URL srcURL;
    private int threadCount;
    private File dest;
    private long targetId;
    private int targetType;
    private SocketAddress proxyAddr;
    public Downloader(URL src, int threads, File destDir, int downloadType, int targetType,long targetId,OnDownloadListener listener) {
        srcURL = src;
        this.threadCount = threads;
        
        String fileName = src.toString().replaceAll("%20", " ");
        dest = new File(destDir.getPath() + File.separator + fileName.substring(fileName
                .lastIndexOf('/') + 1));

        this.downloadType = downloadType;
        this.targetId = targetId;
        this.targetType = targetType;
        this.listener = listener;
        this.resumeSupported = true;
    }
    public void setProxy(String host,int port){
    	proxyAddr = new InetSocketAddress(host, port);
    }

    public void run() {
        String status = null;
        running = true;

        try {
            HttpURLConnection  conn = null;
            if(proxyAddr!=null){
               conn = (HttpURLConnection)srcURL.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddr));
            }else{
                conn = (HttpURLConnection)srcURL.openConnection();
            }
            conn.setRequestProperty("Range", "bytes=0-");

            int responseCode = conn.getResponseCode();
            // A 206 reply to bytes=0- shows the server honours ranges; a 200 reply means ranges
            // are not used and the download falls back to one worker below.
            resumeSupported = responseCode == HttpURLConnection.HTTP_PARTIAL;

            length = conn.getContentLength();
            conn.disconnect();

            // getContentLength gives -1 when the length is unknown, so that case aborts like a bad
            // status.
            if (length < 0 || !(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL)) {
                throw new Exception("HTTP响应不正确!");
            }

            status = "正在解析...";

            if (!resumeSupported) {
                threadCount = 1;
            }
            
            if (status.equals("Failed")) {
                threads = null;
            } else {
                // Threads left from an earlier run or restored by deserialization keep their
                // written counts, so they are reused to resume rather than reallocated.
                if (threads == null) {
                    allocateThreads();
                }

                // 自动任务重新开始下载
                if (downloadType == TARGETTYPE_VIDEO) {
                    // Video targets are paused first, then begin again on this manager thread.
                    pauseDownload();
                    beginDownload();
                } else {
                    // beginDownload blocks this thread in the progress loop until the download
                    // stops.
                    beginDownload();
                }
            }
        } catch (Exception e) {
            // A failure stops the download; resumeDownload starts it again.
            running = false;
        }
    }

    private void allocateThreads() {
        threads = new DownloadThread[threadCount];

        // The last worker also takes the remainder, e.g. length 1000 with 3 workers gives 0-332,
        // 333-665 and 666-999.
        int partSize = length / threadCount;

        int i = 0;

        for (i = 0; i < threadCount - 1; i++) {
            threads[i] = new DownloadThread(srcURL, proxyAddr, partSize * i, partSize * i
                    + partSize - 1);
        }

        threads[i] = new DownloadThread(srcURL,proxyAddr, partSize * i, length - 1);
    }

    private void beginDownload() throws IOException {

        // Mode rwd writes file content synchronously to the device; the file is opened per run and
        // closed in addPaused or addFinished.
        randomDest = new RandomAccessFile(dest, "rwd");
        paused = 0;
        startTime = new Date();
        calculateCompleted();
        // Starting the speed baseline at the bytes already written keeps resumed bytes out of the
        // first speed sample.
        startByte = completed;

        for (int i = 0; i < threadCount; i++) {
            threads[i].setManager(this);
            threads[i].setDest(randomDest);
            threads[i].startThread();
        }
        beginProgressUpdates();
    }

    // 清除临时文件
    public synchronized void terminateDownload() {
        // Makes addPaused delete the file once every worker has paused.
        destroyed = true;
        if (threads != null) {
            pauseDownload();
        }

        running = false;
    }

    // 进度更新
    private void updateStatus() {
        if (finished == threadCount) {
            listener.onFinished(targetType, targetId, dest.getPath());
        } else {
            Log.i("Downloader--->",connected + " Connected" + ", " + finished
                    + " Completed");
        }
    }

    // 暂停线程
    public synchronized void pauseDownload() {
        try{
        if (running) {
            for (DownloadThread thread : threads) {
                thread.pauseThread();
            }
        }}catch(Exception e){
            
        }
    }

    // 恢复线程
    public synchronized void resumeDownload() {
        if (running) {
            return;
        }
        // A finished download is reported again from stored counts without a network request;
        // setting length to completed makes progress read 100 percent.
        if (done) {
            calculateCompleted();
            finished = threadCount;
            length = completed;
            resumeSupported = true;

            updateStatus();
            updateProgress();
            return;
        }
        destroyed = false;
        running = true;
        // Runs this object's run on a new Thread, so the probe and download can be restarted after
        // each stop.
        Thread manager = new Thread(this);
        manager.start();
    }

    private void beginProgressUpdates() {
        try {
            while (running) {
                Thread.sleep(1000);

                if (running) {
                    updateProgress();
                }
            }
        } catch (InterruptedException i) {
            i.printStackTrace();
        }
    }

    // 主要逻辑算法
    private synchronized void updateProgress() {
        float speed = 0;
        float size = 0;
        int elapsedSeconds = 1;

        // null until a download has begun
        if (startTime != null) {
            calculateCompleted();

            // Size and speed are in KB; e.g. 51200 new bytes over 2 seconds give size 50 and speed
            // 25 KB per second.
            size = (completed - startByte) / 1024;

            Date finishTime = new Date();
            long ms = finishTime.getTime() - startTime.getTime();
            elapsedSeconds = (int) (ms / 1000);

            // Moving the baseline makes each call measure only the interval since the previous
            // one.
            startByte = completed;
            startTime = finishTime;
        }

        // An interval under one second yields 0 after the integer division above, so speed is
        // reported as 0.
        if (elapsedSeconds == 0) {
            speed = 0;
        } else {
            speed = (size / elapsedSeconds);
        }
        long secondsLeft = (long) (((length - completed) / 1024) / speed);

        // listener event
        listener.onDownload(srcURL, toSizeString(completed),
                (int) (((float) completed / length) * 100), speed,
                toTimeString(secondsLeft));
    }

    public synchronized boolean isComplete() {
        return finished == threadCount;
    }

    // Calculate how much data we have downloaded altogether.
    private void calculateCompleted() {
        if (threads != null) {
            // Left unchanged when threads is null, so after addFinished clears threads the final
            // total stays.
            completed = 0;
            for (DownloadThread thread : threads) {
                completed += thread.getCompleted();
            }
        }
    }

    synchronized void addConnected() {
        connected++;
        updateStatus();
    }

    synchronized void addDisconnected() {
        connected--;
        updateStatus();
    }

    synchronized void addPaused() {
        // Workers report addConnected before addPaused on their normal paths, so this decrement
        // undoes that connection.
        connected--;
        paused++;
        updateStatus();

        // Once every worker has paused the download stops: running false ends the progress loop,
        // and the file is closed, and deleted if terminateDownload was called.
        if (paused == threadCount) {
            finished = 0;
            connected = 0;
            running = false;
            try {
                randomDest.close();
                if (destroyed) {
                    dest.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            System.gc();
        }
    }

    synchronized void addFinished() {
        connected--;
        finished++;
        // Progress is sent before the status so the listener sees the final totals before
        // onFinished.
        updateProgress();
        updateStatus();

        if (finished == threadCount) {
            // Clearing threads and setting done lets resumeDownload report completion instead of
            // starting again.
            threads = null;
            running = false;
            done = true;
            resumeSupported = true;
            try {
                randomDest.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
    }

    public URL getURL() {
        return srcURL;
    }

    public File getDestination() {
        return dest;
    }

    public boolean isVerifiable() {
        return (algorithm != null);
    }

    public boolean isResumeSupported() {
        return this.resumeSupported;
    }

    private String toTimeString(long time) {
        String timeLeft = "";

        // E.g. 3725 seconds give 1h 2m 5s.
        timeLeft += time / 3600 + "h ";
        time %= 3600;
        timeLeft += time / 60 + "m ";
        time %= 60;
        timeLeft += (time) + "s";

        return timeLeft;
    }

    public static String toSizeString(int size) {
        float s = size;
        String n = " Bytes";

        // Divides by 1024 at most three times, e.g. 1536 gives 1.50 with unit KB; the unit text
        // begins with a space, so the result holds two spaces.
        if (s >= 1024) {
            s = s / 1024;
            n = " KB";
        }

        if (s >= 1024) {
            s = s / 1024;
            n = " MB";
        }

        if (s >= 1024) {
            s = s / 1024;
            n = " GB";
        }

        return String.format("%.2f %s", s, n);
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public boolean isRunning() {
        return running;
    }
    
    public static int getFileLength(URL url){
    	int length = 0;
    	try {
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("Range", "bytes=0-");
            int responseCode = ((HttpURLConnection) conn).getResponseCode();

            // Only a 200 or 206 reply gives the length; a failure returns 0.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // A 200 or 206 reply without a known length gives -1 here.
                length = conn.getContentLength();
            }
            ((HttpURLConnection) conn).disconnect();
        } catch (Exception e) {
        	
        }
    	return length;
    }
}
