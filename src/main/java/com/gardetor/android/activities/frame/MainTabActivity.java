/*
 * Builds the app's bottom-tab frame. onCreate registers the activity with AppManager and lays out
 * five tabs, each launching its own activity. It then checks for an update when AppUtil allows it,
 * and creates a home-screen shortcut if none exists. Last it restores download records; the
 * shortcut and download-record work run on background threads. A RadioGroup drives tab selection
 * through onCheckedChanged, which maps each radio id to a tab tag. The TabHost and two buttons sit
 * in static fields so other screens, such as SearchActivity, can switch tabs from outside; they
 * point at whichever instance ran initView last.
 */
package com.gardetor.android.activities.frame;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.logic.SoftUpdateLogic;
import com.mitatec.android.activities.R;

/**
 * <p>类说明：主界面Frame</p>
 */
public class MainTabActivity extends TabActivity implements  RadioGroup.OnCheckedChangeListener {
    
    private final String  TAB_TAG_HOT = "iHot";
    private final String  TAB_TAG_CATE = "iCate";
    /**
     * Public so other screens can select this tab by tag, as SearchActivity does when it jumps to
     * play history.
     */
    public static final String  TAB_TAG_MINE = "iMine";
    public static final String  TAB_TAG_SEARCH = "iSearch";
    private final String  TAB_TAG_SETTING = "iSetting";
    private RadioGroup mainTab;
    private Intent          iHot,iCate,iMine,iSearch,iSetting;
    /**
     * Static and reassigned by every initView; readers elsewhere see null until the first instance
     * has run it.
     */
    public static TabHost   tabhost ;
	public static RadioButton searchBtn;
	public static RadioButton mineBtn;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frame_main);
        //添加到Activity栈，统一管理
        AppManager.getAppManager().addActivity(this);  
        // Needs the content view set above, since it looks up views by id.
        initView();
        
        //检查更新
        if (AppUtil.isCheckUp(this)) {
            
            SoftUpdateLogic.getInstance().checkAppUpdate(this, false);
        }
        
        //创建快捷方式
        if(!AppUtil.shortcutExist(this)){
            
            // Runs only when AppUtil reports no shortcut, so an ordinary launch does not rebuild
            // it.
            createShortcut(this);
        }
        
        getDownnloadTsk();
    }
    
    /**
     * <p>方法说明：初始化主界面<br>方法类型：内部<br>参数说明：<br>返回值：</p>
     */
    private void initView(){
        
        mainTab = (RadioGroup) findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);
        tabhost = getTabHost();
        mineBtn = (RadioButton) findViewById(R.id.radio_btn_mine);
        searchBtn = (RadioButton) findViewById(R.id.radio_btn_search);
        
        //搜索
        iSearch = new Intent(this,SearchActivity.class);
        // Tabs are added in display order; the first one added, search, becomes the current tab
        // when the frame opens.
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_SEARCH)
                .setIndicator(getResources().getString(R.string.main_search), getResources().getDrawable(R.drawable.foot_btn_search))
                .setContent(iSearch));
        //热门
        iHot = new Intent(this,HotActivity.class);
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_HOT)
                .setIndicator(getResources().getString(R.string.main_hot), getResources().getDrawable(R.drawable.foot_btn_hot))
                .setContent(iHot));
        //分类
        iCate = new Intent(this,CategoriesActivity.class);
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_CATE)
                .setIndicator(getResources().getString(R.string.main_category), getResources().getDrawable(R.drawable.foot_btn_category))
                .setContent(iCate));
        //我的中心
        iMine = new Intent(this,MineActivity.class);
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_MINE)
                .setIndicator(getResources().getString(R.string.main_mine), getResources().getDrawable(R.drawable.foot_btn_mine))
                .setContent(iMine));
        //设置
        iSetting = new Intent(this,SettingActivity.class);
        tabhost.addTab(tabhost.newTabSpec(TAB_TAG_SETTING)
                .setIndicator(getResources().getString(R.string.main_setting), getResources().getDrawable(R.drawable.foot_btn_setting))
                .setContent(iSetting));
        
    }
    
    /**
     * <p>方法说明：创建快捷方式<br>方法类型：内部<br>参数说明：<br>返回值：</p>
     */
    private void createShortcut(Context cx){
        
        //启动线程执行
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Removes any existing shortcut before creating a new one, then records it in
                // preferences; any exception is swallowed, so the thread simply ends.
                try{
                    
                    AppUtil.delShortcut(cx);
                    AppUtil.createShortcut(cx);
                    AppUtil.setShortcutPrefers(cx);
                }catch (Exception e) {
                }
            }
        }).start();
    }
    
    /**
     * <p>方法说明：重新设置下载的记录<br>方法类型：公用<br>参数说明：<br>返回值：</p>
     */
    public void getDownnloadTsk() {
    	
    	new Thread(new Runnable() {

			@Override
			public void run() {
					// Runs off the main thread, and nothing reports back to this activity when it
					// finishes or fails.
					AppContext.dctx.reverseSer();
			}
		}).start();
    	
    }
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Keeps the RadioGroup and the TabHost in step by tag; for example, checking
		// radio_btn_category selects the tab tagged iCate.
		switch (checkedId) {
		case R.id.radio_btn_search:
			
			tabhost.setCurrentTabByTag(TAB_TAG_SEARCH);
			break;
		case R.id.radio_btn_hot:
			tabhost.setCurrentTabByTag(TAB_TAG_HOT);
			break;
		case R.id.radio_btn_category:
			tabhost.setCurrentTabByTag(TAB_TAG_CATE);
			break;
		case R.id.radio_btn_mine:
			tabhost.setCurrentTabByTag(TAB_TAG_MINE);
			break;
		case R.id.radio_btn_setting:
			tabhost.setCurrentTabByTag(TAB_TAG_SETTING);
			break;
			

		// Any other id, including -1, which RadioGroup passes when the check is cleared, falls
		// back to the hot tab.
		default:
			tabhost.setCurrentTabByTag(TAB_TAG_HOT);
			break;
		}
	}
	
	
	
    
}
