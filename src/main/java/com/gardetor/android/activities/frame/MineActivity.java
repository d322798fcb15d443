/*
 * Hosts the personal-center sub-tabs: play history, favorites, download history and downloads in
 * progress, each a TabHost tab backed by its own activity. Four RadioButtons select the tabs, but
 * each has its own CompoundButton listener, so onCheckedChanged keeps them mutually exclusive by
 * hand and then selects the matching tab by tag. The TabHost and two of the buttons are static so
 * SearchActivity can open the play-history tab directly after MainTabActivity switches to this
 * screen. A back key press goes to AppUtil.exit instead of the default back handling.
 */
package com.gardetor.android.activities.frame;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.gardetor.android.activities.DownloadListAct;
import com.gardetor.android.activities.FavoriteListAct;
import com.gardetor.android.activities.HisDownloadAct;
import com.gardetor.android.activities.HisPlayAct;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppManager;
import com.mitatec.android.activities.R;

/**
 * <p>类说明：我的中心</p>
 */
public class MineActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{
    
    public static final String TAB_TAG_PLAY = "iPlay"; 
    public static final String TAB_TAG_FAV = "iFav"; 
    public static final String TAB_TAG_DOWNLOAD = "iDownload"; 
    public static final String TAB_TAG_DOWNLOADING = "iDownloading"; 
    
    private Intent          iPlay,iFav,iDownload,iDownloading;
    private RadioButton     hisDownloadBtn,downloadingBtn;
    /**
     * Static so SearchActivity can check the play-history button; they are set only after this
     * activity's initView has run.
     */
    public static RadioButton hisPlayBtn,favBtn;
    public static TabHost   tabhost;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_mine);
        AppManager.getAppManager().addActivity(this);
        initView();
        initData();
    }
    
    protected void initView() {
        tabhost = getTabHost();
        downloadingBtn = (RadioButton) findViewById(R.id.radio_ing_download);
        hisDownloadBtn = (RadioButton) findViewById(R.id.radio_his_download);
        hisPlayBtn = (RadioButton) findViewById(R.id.radio_his_play);
        favBtn = (RadioButton) findViewById(R.id.radio_my_fav);
        //添加按钮监听
        downloadingBtn.setOnCheckedChangeListener(this);
        hisDownloadBtn.setOnCheckedChangeListener(this);
        hisPlayBtn.setOnCheckedChangeListener(this);
        favBtn.setOnCheckedChangeListener(this);
        
        //观看记录
        iPlay = new Intent(this,HisPlayAct.class);
        // Added first, so play history is the tab shown when this screen opens.
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_PLAY)
                .setIndicator(getResources().getString(R.string.head_his_play), getResources().getDrawable(R.drawable.tab_hover))
                .setContent(iPlay));
         //我的收藏
        iFav = new Intent(this,FavoriteListAct.class);
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_FAV)
                .setIndicator(getResources().getString(R.string.head_my_fav), getResources().getDrawable(R.drawable.tab_hover))
                .setContent(iFav));
        //下载历史
        iDownload = new Intent(this,HisDownloadAct.class);
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_DOWNLOAD)
                .setIndicator(getResources().getString(R.string.head_his_download), getResources().getDrawable(R.drawable.tab_hover))
                .setContent(iDownload));
        //下载中
        iDownloading = new Intent(this,DownloadListAct.class);
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_DOWNLOADING)
                .setIndicator(getResources().getString(R.string.head_ing_download), getResources().getDrawable(R.drawable.tab_hover))
                .setContent(iDownloading));
    }
    /**
     * Empty hook, called after initView in onCreate.
     */
    protected void initData() {
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        boolean isDispatch = true;
        // Only the key-down of back is intercepted, and it returns true to mark it handled; the
        // matching key-up and every other key go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){ 
                
                AppUtil.exit(this);
                
            }else{
                isDispatch = super.dispatchKeyEvent(event);
            }
        }else{
            isDispatch = super.dispatchKeyEvent(event);
        }
        return isDispatch;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other buttons re-enters this method with isChecked false, and those
        // nested calls switch to their own tabs. The outer call's setCurrentTabByTag runs last, so
        // the tab of the button just checked is the one left showing. Example: checking favorites
        // while downloads-in-progress is checked briefly selects iDownloading, then iFav.
        switch (buttonView.getId()) {
        case R.id.radio_ing_download:
            if(isChecked){
                hisDownloadBtn.setChecked(false);
                hisPlayBtn.setChecked(false);
                favBtn.setChecked(false);
            }
            // Runs whether the button was checked or unchecked, so the tab follows every state
            // change of this button.
            tabhost.setCurrentTabByTag(TAB_TAG_DOWNLOADING);
            break;
        case R.id.radio_his_download:
            if(isChecked){
                downloadingBtn.setChecked(false);
                hisPlayBtn.setChecked(false);
                favBtn.setChecked(false);
            }
            tabhost.setCurrentTabByTag(TAB_TAG_DOWNLOAD);
            break;
        case R.id.radio_my_fav:
            if(isChecked){
                downloadingBtn.setChecked(false);
                hisDownloadBtn.setChecked(false);
              hisPlayBtn.setChecked(false);
            }
            tabhost.setCurrentTabByTag(TAB_TAG_FAV);
            break;
        case R.id.radio_his_play:
            if(isChecked){
                downloadingBtn.setChecked(false);
                hisDownloadBtn.setChecked(false);
            favBtn.setChecked(false);
            }
            tabhost.setCurrentTabByTag(TAB_TAG_PLAY);
            break;
        // Unknown ids fall back to the play-history tab; this unchecks the other three buttons but
        // leaves the play-history button's own state untouched.
        default:
            if(isChecked){
                downloadingBtn.setChecked(false);
                hisDownloadBtn.setChecked(false);
                favBtn.setChecked(false);
            }
            tabhost.setCurrentTabByTag(TAB_TAG_PLAY);
            break;
        }
    }

}
