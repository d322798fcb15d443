/*
 * Checks a remote service for a newer build of the running app, shows a notice when one exists,
 * then downloads the package to external storage and hands it to the installer. checkAppUpdate
 * reads the installed version code and queries SoftUpdateApi on a background thread. It posts the
 * result to a Handler, which compares version codes and picks a dialog. Accepting the notice opens
 * a progress dialog and starts a download thread that writes a .tmp file, reports progress through
 * mHandler, and renames the file to .apk at end of stream. The singleton holds the context, update
 * record, URL, paths, progress and cancel flag across these steps, so checkAppUpdate must run
 * before any download.
 */
package com.gardetor.android.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppException;
import com.gardetor.android.domain.SoftUpdate;
import com.gardetor.android.logic.base.BaseLogic;
import com.gardetor.android.webapi.SoftUpdateApi;
import com.mitatec.android.activities.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class SoftUpdateLogic extends BaseLogic {

    /**
     * Message codes the download thread posts to mHandler; each selects one branch of its switch.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    // 没有SDCARD
    private static final int DOWN_NOSDCARD = 0;

    /**
     * Selects the text showLatestOrFailDialog shows: the up-to-date message or the check-failed
     * message.
     */
    private static final int DIALOG_TYPE_LATEST = 0;
    private static final int DIALOG_TYPE_FAIL = 1;

    /**
     * Created lazily and shared, so dialog and download state carry over between calls.
     */
    private static SoftUpdateLogic instance = null;

    /**
     * Set from the update record when a newer version is found, and read later by the download
     * thread.
     */
    private String apkUrl = "";
    private String savePath = "";
    private String apkFilePath = "";
    private String tmpFilePath = "";
    private String curVersionName = "";

    /**
     * A 0-100 percentage written by the download thread and shown by mHandler.
     */
    private int progress;
    private int curVersionCode;
    private boolean interceptFlag;// 用户取消下载

    private Context mContext;
    private ProgressBar mProgress;
    private TextView mProgressText;
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    private ProgressDialog mProDialog;
    private Dialog latestOrFailDialog;
    private Thread downLoadThread;
    private String tmpFileSize;
    private String apkFileSize;
    private String updateMsg;

    private SoftUpdate mUpdate;

    private SoftUpdateLogic() {
    }

    public static synchronized SoftUpdateLogic getInstance() {
        if (SoftUpdateLogic.instance == null) {
            SoftUpdateLogic.instance = new SoftUpdateLogic();
        }
        // Every call clears the cancel flag, so a download cancelled earlier does not stop the
        // next one.
        instance.interceptFlag = false;
        return SoftUpdateLogic.instance;
    }

    /**
     * 检查软件更新
     * 
     * @param context
     * @param isShowMsg
     *            手动检测更新时，显示对话框的提示
     */
    public void checkAppUpdate(Context context, final boolean isShowMsg) {
        // Kept for the dialogs and the later download, so it must be a context that can show
        // dialogs.
        this.mContext = context;
        this.getCurrentVersion();
        // Only manual checks show a spinner; if an earlier spinner or a result dialog is still
        // visible, the call returns early so repeated taps don't start a second check.
        if (isShowMsg) {
            if (mProDialog == null) {
                mProDialog = ProgressDialog.show(this.mContext, null,
                        "正在检测，请稍后...", true, true);
            } else if (mProDialog.isShowing()
                    || (latestOrFailDialog != null && latestOrFailDialog
                            .isShowing())) {
                return;
            }
        }

        // Bound to the calling thread's Looper, so the result is handled on that thread, normally
        // the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 关闭ProgressDialog
                if (mProDialog == null || mProDialog.isShowing()) {
                    // The enclosing check drops the result when a spinner exists but is no longer
                    // showing, e.g. after the user cancelled it, since it was created cancelable.
                    if (isShowMsg && mProDialog != null) {
                        mProDialog.dismiss();
                        mProDialog = null;
                    }
                    // what is 1 only when checkUpdate returned without AppException; a failed call
                    // sends a blank Message with what 0, which shows the failure dialog on manual
                    // checks.
                    if (msg.what == 1) {
                        mUpdate = (SoftUpdate) msg.obj;
                        if (mUpdate != null) {
                            // Example: installed code 5 and server code 6 prompt an update; 6
                            // against 6 shows the up-to-date dialog, but only on a manual check,
                            // so automatic checks stay silent.
                            if (curVersionCode < mUpdate.getVersionCode()) {
                                apkUrl = mUpdate.getDownloadUrl();
                                // The "d%" token in the resource text is replaced by the new
                                // version name.
                                String curVersion = mContext.getString(
                                        R.string.app_current_version).replace(
                                        "d%", mUpdate.getVersionName());
                                // enforce 1 marks a mandatory update, and the force notice is
                                // inserted between the version line and the change log.
                                if (mUpdate.getEnforce() == 1) {
                                    updateMsg = curVersion;
                                    updateMsg += mContext
                                            .getString(R.string.app_version_force_description);
                                    updateMsg += mUpdate.getChangeLog();
                                } else {
                                    updateMsg = curVersion
                                            + mUpdate.getChangeLog();
                                }
                                showNoticeDialog(mUpdate.getEnforce() == 1);
                            } else if (isShowMsg) {
                                showLatestOrFailDialog(DIALOG_TYPE_LATEST);
                            }
                        } else if (isShowMsg) {
                            showLatestOrFailDialog(DIALOG_TYPE_LATEST);
                        }
                    } else {
                        if (isShowMsg) {
                            showLatestOrFailDialog(DIALOG_TYPE_FAIL);
                        }
                    }
                }
            }
        };
        // The network query runs off the calling thread, and each run sends exactly one message
        // back to handler.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    SoftUpdate update = SoftUpdateApi.getInstance().checkUpdate(
                            handler);
                    msg.what = 1;
                    msg.obj = update;
                } catch (AppException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void showLatestOrFailDialog(int dialogType) {
        // Dismisses any earlier result dialog so that only one is kept.
        if (latestOrFailDialog != null) {
            latestOrFailDialog.dismiss();
            latestOrFailDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(this.mContext.getResources().getString(
                R.string.app_tips_title));
        // Any other type leaves the message unset.
        if (dialogType == DIALOG_TYPE_LATEST) {
            builder.setMessage(this.mContext.getResources().getString(
                    R.string.app_version_last));
        } else if (dialogType == DIALOG_TYPE_FAIL) {
            builder.setMessage(this.mContext.getResources().getString(
                    R.string.app_version_none));
        }
        builder.setPositiveButton(
                this.mContext.getResources().getString(R.string.sure), null);
        latestOrFailDialog = builder.create();
        latestOrFailDialog.show();
    }

    /**
     * 获取当前版本
     */
    private void getCurrentVersion() {
        // curVersionCode is what checkAppUpdate compares with the server's version code.
        PackageInfo info = AppUtil.getPackageInfo(mContext);
        this.curVersionName = info.versionName;
        this.curVersionCode = info.versionCode;
    }

    /**
     * 显示版本更新通知对话框
     * 
     * @param enforce
     *            是否强制更新
     */
    private void showNoticeDialog(final boolean enforce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(this.mContext.getResources().getString(
                R.string.app_version_title));
        builder.setMessage(updateMsg);
        // For a mandatory update the dialog is not cancelable and the first back press is
        // consumed, so it can only be left through the download button.
        if (enforce) {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).setCancelable(false);
        }
        builder.setPositiveButton(
                this.mContext.getResources().getString(
                        R.string.app_version_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!enforce) {
                            dialog.dismiss();
                        }
                        // The download starts as soon as the user accepts.
                        showDownloadDialog();
                    }
                });
        // Only optional updates offer a cancel button.
        if (!enforce) {
            builder.setNegativeButton(
                    this.mContext.getResources().getString(
                            R.string.app_version_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(this.mContext.getResources().getString(
                R.string.app_checkupdate_title));
        final LayoutInflater inflater = LayoutInflater.from(this.mContext);
        // The progress views are kept in fields so mHandler can update them as messages arrive.
        View v = inflater.inflate(R.layout.layout_app_update, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
        builder.setView(v);
        // Both the cancel button and a back-key cancel set interceptFlag; the download loop checks
        // it after each chunk and stops, leaving the .tmp file in place.
        builder.setNegativeButton(this.mContext.getResources().getString(
                R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        // Touching outside does not cancel, so only an explicit cancel stops the download.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        downloadApk();
    }

    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Built when the instance is constructed, so it runs on the thread that first called
     * getInstance; it reads progress and the size strings written by the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_UPDATE:
                mProgress.setProgress(progress);
                mProgressText.setText(tmpFileSize + "/" + apkFileSize);
                break;
            case DOWN_OVER:
                downloadDialog.dismiss();
                // apkFilePath holds the renamed file at this point.
                AppUtil.installApk(mContext, apkFilePath);
                break;
            case DOWN_NOSDCARD:
                downloadDialog.dismiss();
                Toast.makeText(SoftUpdateLogic.this.mContext, "无法下载安装文件，请检查SD卡是否挂载",
                        3000).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 下载apk的线程
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Names join the app_package string and the version name; for version 1.2 they are
                // that prefix followed by 1.2.apk and 1.2.tmp.
                String apkName = SoftUpdateLogic.this.mContext
                        .getString(R.string.app_package)
                        + SoftUpdateLogic.this.mUpdate.getVersionName()
                        + ".apk";
                String tmpApk = SoftUpdateLogic.this.mContext
                        .getString(R.string.app_package)
                        + SoftUpdateLogic.this.mUpdate.getVersionName()
                        + ".tmp";
                // Paths are set only when external storage is mounted; otherwise apkFilePath keeps
                // its initial empty value or its value from an earlier run.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    SoftUpdateLogic.this.savePath = DownloadUtil
                            .getSDCARDRootPath()
                            + File.separator
                            + "jfzApp"
                            + File.separator;
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    SoftUpdateLogic.this.apkFilePath = savePath + apkName;
                    SoftUpdateLogic.this.tmpFilePath = savePath + tmpApk;
                }

                // 没有挂载SD卡，无法下载文件
                if (SoftUpdateLogic.this.apkFilePath == null
                        || SoftUpdateLogic.this.apkFilePath == "") {
                    // With no usable path, the dialog is closed and a toast asks the user to check
                    // the SD card.
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                }
                File ApkFile = new File(SoftUpdateLogic.this.apkFilePath);
                // 文件存在
                if (ApkFile.exists()) {
                    // An apk already downloaded for this version is installed directly, with no
                    // network request.
                    downloadDialog.dismiss();
                    AppUtil.installApk(mContext, apkFilePath);
                    return;
                }
                // Opening the stream truncates any old .tmp file, so an interrupted download
                // restarts from zero.
                File tmpFile = new File(SoftUpdateLogic.this.tmpFilePath);
                // 下载文件到tmpFile
                FileOutputStream fos = new FileOutputStream(tmpFile);
                URL url = new URL(SoftUpdateLogic.this.apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                int length = conn.getContentLength(); // get file length
                InputStream is = conn.getInputStream();
                DecimalFormat df = new DecimalFormat("0.00");
                // Sizes are shown in MB with two decimals, e.g. 5242880 bytes gives 5.00MB.
                apkFileSize = df.format((float) length / 1024 / 1024) + "MB";
                int count = 0;
                byte[] buf = new byte[1024];
                // Each pass reads a chunk of up to 1 KB, updates the totals and posts progress
                // before writing, e.g. 2621440 of 5242880 bytes gives 50.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
                    // 更新下载进度
                    progress = (int) (((float) count / length) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream; the tmp file is renamed, and DOWN_OVER is
                    // sent only if the rename succeeds.
                    if (numread <= 0) {
                        // 下载完成,安装APK
                        if (tmpFile.renameTo(ApkFile)) {
                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);// 点击取消停止下载

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

}
