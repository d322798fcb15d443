/*
 * Shows a splash logo that fades in over two seconds, then opens MainTabActivity and closes
 * itself. Meanwhile a background thread prepares the SQLite database and creates the video and
 * image folders, reporting to mHandler; only a failure produces a toast. Navigation waits for the
 * animation to end, not for setup to finish, and the back key is swallowed on this screen.
 */
package com.gardetor.android.activities.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.common.constant.AppConstant;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.dao.AppDao;
import com.gardetor.android.dao.impl.AppDaoImpl;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.mitatec.android.activities.R;

import java.io.File;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Status codes from the setup thread; handleMessage acts only on INIT_FAIL.
	 */
	private static final int INIT_DATA = 0X00000100;//初始化数据
	private static final int INIT_SUCESS = 0X00000101;//初始化数据成功
	private static final int INIT_FAIL = 0X00000102;//初始化数据失败
	private ImageView logo_image;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_startup);
		
		initView();
		initData();

	}
	
	protected void initView() {
		logo_image=(ImageView) this.findViewById(R.id.logo_image);
		// Opacity rises from 0.1 to 1.0 over 2000 ms, which sets how long the splash stays.
		AlphaAnimation animation =  new AlphaAnimation(0.1f,1.0f);
        animation.setDuration(2000);
        logo_image.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

          	@Override
        	public void onAnimationStart(Animation animation) {
        	}
        	@Override
        	public void onAnimationRepeat(Animation animation) {
        	}
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		// Ending the animation is the only way to the main screen; finish keeps back from
        		// returning to the splash.
        		Intent intent = new Intent(WelcomeActivity.this,MainTabActivity.class);
        		startActivity(intent);
    			finish();
        	}
        });
	}
	/**
	 * 初始化数据
	 */
	protected void initData() {
        //初始化资源文件
        new Thread(){
            public void run() {
                try {
                    mHandler.sendEmptyMessage(INIT_DATA);

                    // Any exception from initDB skips folder creation and sends INIT_FAIL.
                    initDB();

                    createAppFolders();
                    
                	mHandler.sendEmptyMessage(INIT_SUCESS);

                } catch (Exception e) {
                    mHandler.sendEmptyMessage(INIT_FAIL);
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * 初始化SQLite数据库
     * @throws DBException
     */
    private void initDB() throws DBException{

        String dbpath = AppConfig.getDBFilePath();
        // 创建文件 新建数据表
        File dbfile = new File(dbpath);

        AppDao dao = AppDaoImpl.getInstance();
        String[] sql = AppConstant.create_tables_sql;

        // With no database file, the tables are created from create_tables_sql.
        if (!dbfile.exists()) {
            dao.createAppTables(sql);

        }else{
        	
        	String[] tables = AppConstant.tables();
        	
        	int count = dao.getCount(tables);
        	
        	// An existing file whose tables hold no rows is deleted and rebuilt; otherwise the
        	// tables are only checked and synced.
        	if( 0 == count ){
        		dao.deleteDB(dbfile.getPath());
            	// 执行创建表的任务
            	dao.createAppTables(sql);
        	}else{
        		// 在此处同步数据表
            	dao.verifyTables(tables);
        	}
        }
    }
    
    /**
     * 创建应用文件夹
     */
    public void createAppFolders() {
        String videoDir = AppConfig.getFullPath(AppConfig.VIDEO_ROOTPATH);
        File f = new File(videoDir);
        // mkdirs reports failure by returning false rather than throwing, so a folder that cannot
        // be created never reaches the INIT_FAIL path.
        if (!f.exists()) {
            f.mkdirs();
        }
        String imageDir = AppConfig.getFullPath(AppConfig.IMAGE_ROOTPATH);
        File f1 = new File(imageDir);
        if (!f1.exists()) {
            f1.mkdirs();
        }
    }

	private Handler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
            switch(msg.what){
				case INIT_FAIL:
					AppUtil.toastMessage(WelcomeActivity.this,
						WelcomeActivity.this.getResources().getString(R.string.init_data_failure));
					break;
               default: break;
            }
        }
    };

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		
		boolean flag = true;
		
		// Back returns true without reaching the base class, so the user cannot leave the splash
		// with it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		
		return flag;
	}
}
