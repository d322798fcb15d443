/*
 * Holds the app's fixed settings and works out where its files live on the device. It chooses
 * between external storage and the app's data directory according to whether external storage is
 * mounted. It also keeps a small key-value store in a properties file inside the app's private
 * directory, located through the Context held by the single instance that getAppConfig returns.
 * Each read loads the whole file again, and each write loads it, changes that copy and writes
 * every entry back, so nothing is cached between calls.
 */
package com.gardetor.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {

    // -- 基本配置 --
    // android app用户
    public static final String APPID                        = "0";

    public static final int PAGE_SIZE                       = 20;

    public static final int CACHE_TIME                      = 60 * 60 * 1000;

    public static final String APP_SRC                      = "jfzApp";

    public static final String APP_SECRET                   = "YOUR_APP_SECRET";

    public static final String APP_KEY_HEADER               = "appSecret";

    public static final String APP_CACHE_FILE_EXTENSION     = ".cache";

    public static final String SHARE_WEIBO                  = "分享至微博";

    // -- 服务连接配置 --
    // 静态资源路径(图片/视频/js/css)

    public static final String STATIC_PATH                  = "http://resource.videoapp.example";
    // 资源流分发
    public static final String RESOURCE_PATH                = "http://rssy1.videoapp.example:8900";

    public static final String HOST                         = "www.videoapp.example";

    public static final String WEB_API_ROOT                 = "http://" + HOST + "/";

    public static final String MIME_TYPE_IMAGE              = "image/*";

    public static final String MIME_TYPE_VIDEO              = "video/*";

    /**
     * Starts and ends with the separator. getFullPath therefore uses it unchanged and resolves it
     * to <storage root>/jfzApp/videos/.
     */
    public static final String VIDEO_ROOTPATH               = File.separator + "jfzApp"
            + File.separator + "videos" + File.separator;

    public static final String IMAGE_ROOTPATH               = File.separator + "jfzApp"
            + File.separator + "images" + File.separator;

    // -- 第三方接口账号配置 --
    // 微博 app key
    public static final String CONSUMER_KEY                 = "YOUR_WEIBO_APP_KEY";
    // 回调地址
    public static final String REDIRECT_URL                 = "https://api.weibo.com/oauth2/default.html";

    // 微信公众号的appid
    public static final String WEIXIN_APPID                 = "YOUR_WEIXIN_APPID";

    // -- 视频表数据库配置 --
    // 数据库文件名(仅限于官网APP适用)
    public static final String APP_DB_FILE_NAME             = "jfz_mitatec_cache.db";
    // 自己网站版本的AppId
    public static final String APPID_MITATEC                  = "0";

    // 应用程序上下文对象
    private Context            mContext;
    /**
     * Shared instance made on the first getAppConfig call; its Context is what get and setProps
     * use to find the properties file.
     */
    private static AppConfig   appConfig;
    // 应用的包名，用于拼接内部存储的数据路径
    public static final String OWN_DATAPATH                 = "com.gardetor.android";

    // -- 系统配置参数 -
    public static long         CUR_DOWNLOAD_VIDEOID         = 0;

    public static final String DOWNLOAD_TASK_FILE_NAME      = "jfz_mitatec_download.tsk";

    public static final String CONF_APP_PREFERENCES_NAME    = "perferences";

    public static final String CONF_PLAYHD                  = "perf_playHD";

    public static final String CONF_SHORTCUT                = "perf_shortcut";

    /** 标题栏显示方式：列表/图表模式 */
    public static final String CONF_VIEW_MODE               = "perf_viewmode";

    public static final boolean SETTING_DEFAULT_PLAYHD      = true;

    /** 是否在桌面生成一个快捷方式 */
    public static final boolean SETTING_DEFAULT_SHORTCUT    = false;

    /** 默认标题栏显示模式为列表 */
    public static final boolean VIEW_DEFAULT_MODE_LIST      = true;

    public static final String CONF_CHECKUP                 = "perf_checkupdate";

    /** 默认启动checkupdate */
    public static final boolean SETTING_DEFAULT_CHECKUP     = true;

    public static final String CONF_APP_UNIQUEID            = "APP_UNIQUEID";

    /**
     * Names both the private directory requested through getDir and the file inside it, so the
     * store lives at <app_config dir>/config.
     */
    private static final String APP_CONFIG                  = "config";

    /**
     * Creates the shared instance lazily and keeps only the Context from that first call; later
     * calls return the same object and ignore their argument.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    /**
     * 获取sqllite存储路径
     * 
     * @return
     */
    public static String getDBFilePath() {
        String filePath = "";
        String status = Environment.getExternalStorageState();
        // With external storage mounted this gives <external>/jfzApp/jfz_mitatec_cache.db. Otherwise
        // it falls back to /data/data/com.gardetor.android/jfzApp/jfz_mitatec_cache.db.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory() + File.separator + APP_SRC
                    + File.separator + APP_DB_FILE_NAME;
        } else {
            filePath = Environment.getDataDirectory() + File.separator + "data" + File.separator
                    + OWN_DATAPATH + File.separator + APP_SRC + File.separator + APP_DB_FILE_NAME;
        }
        return filePath;
    }

    /**
     * 获取完整路径
     * 
     * @param filePath 文件路径
     * @return 文件在手机端的完整存放路径(带文件名)
     */
    public static String getFullPath(String filePath) {
        // Gives a relative path a leading separator, so "jfzApp/a.mp4" and "/jfzApp/a.mp4" both
        // become "/jfzApp/a.mp4". With external storage mounted, that yields <external
        // root>/jfzApp/a.mp4.
        if (filePath != null && !filePath.startsWith(File.separator)) {
            filePath = File.separator + filePath;
        }
        String retPath = "";
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            retPath = Environment.getExternalStorageDirectory() + filePath;
        } else {
            // The fallback matches getDBFilePath: the path is placed under <data
            // dir>/data/com.gardetor.android instead of the external root.
            retPath = Environment.getDataDirectory() + File.separator + "data" + File.separator
                    + OWN_DATAPATH + filePath;
        }
        return retPath;
    }

    /**
     * 准备保存或者读取操作
     * 
     * @param con
     */
    public static SharedPreferences getSharedPreferences(Context con) {
        return PreferenceManager.getDefaultSharedPreferences(con);
    }

    /** 以下为官网APP原生保存键值对方法 */
    public String get(String key) {
        // Loads the whole file on every call; an absent key gives null.
        Properties props = get();
        return (props != null) ? props.getProperty(key) : null;
    }

    public Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        // Any failure, including a missing file on first use, is swallowed and leaves props empty,
        // so callers always receive a non-null Properties object.
        try {
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
            props.load(fis);
        } catch (Exception e) {
        } finally {
            try {
                // Exceptions from close are ignored too, including the case where the stream was
                // never opened and fis is still null.
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    private void setProps(Properties p) {
        FileOutputStream fos = null;
        try {
            // 把config建在(自定义)app_config的目录下
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            File conf = new File(dirConf, APP_CONFIG);
            // Opening the stream truncates any existing file, and store then writes every entry of
            // p, so p must already hold the full set of properties.
            fos = new FileOutputStream(conf);

            p.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            // Write failures are printed and not rethrown, so set and remove give callers no sign
            // that nothing was saved.
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public void set(Properties props) {
        // Merges into the current contents: keys in props overwrite existing ones, and keys absent
        // from props are kept.
        Properties p = get();
        p.putAll(props);
        setProps(p);
    }

    public void set(String key, String value) {
        Properties props = get();
        // setProperty rejects a null key or value with an exception that is not caught here.
        props.setProperty(key, value);
        setProps(props);
    }

    public void remove(String... key) {
        // Removing keys that are not present does no harm; with no arguments the file is simply
        // rewritten unchanged.
        Properties props = get();
        for (String k : key)
            props.remove(k);
        setProps(props);
    }
}
