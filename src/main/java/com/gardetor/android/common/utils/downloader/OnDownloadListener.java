/*
 * Callbacks from a Downloader: one when every range has finished, plus periodic progress reports.
 */
package com.gardetor.android.common.utils.downloader;

import java.net.URL;

public abstract interface OnDownloadListener {
    public void onFinished(int targetType,long targetId,String path);

    public void onDownload(URL url, String completed, int percentComplete,
            float speed, String timeLeft);
}
