/*
 * Drives the search screen. It shows hot search words in a list and offers recent search history
 * as autocomplete suggestions. A search starts from the button or a list tap, and a random video
 * is picked from the lucky button or when the phone is shaken. Database and network work runs on
 * short-lived threads that report back through mHandler, which hides the loading view and updates
 * the UI on the main thread. initView sets up views and listeners and may run again from the
 * network refresh button; initData then fetches history and hot words.
 */
package com.gardetor.android.activities.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gardetor.android.activities.SearchResultAct;
import com.gardetor.android.activities.VideoDetailAct;
import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.HisSearchLogic;
import com.gardetor.android.logic.VideoLogic;
import com.gardetor.android.widget.ShakeListener;
import com.mitatec.android.activities.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>类说明：Search activity.</p>
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener{
    
    private static String           tag                 = "SearchActivity";
    private RelativeLayout          layoutContent;
    private AutoCompleteTextView    searchContent;
    private TextView                title;
    private ImageButton             searchBtn;
    private Button                  hisPlay;
    private Button                  myLucky;
    private ListView                listView;
    private SimpleAdapter           adapter;
    private ArrayAdapter<String>    hisAdapter;
    /**
     * Last text read from the box, set by checkInput and by the focus handler, and passed to
     * SearchResultAct.
     */
    private String                  keywords;
    
    private Vibrator 				mVibrator;  
    /**
     * Created once in initView. It starts in onResume and after each random-video result, and
     * stops on a shake and in onPause, onStop and onDestroy.
     */
    private ShakeListener 			mShakeListener = null; 
    
    /**
     * Backing list of the hot-words adapter; it is filled on initData's worker thread and shown
     * only once INIT_DATA_SUCCESS calls notifyDataSetChanged.
     */
    List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    /**
     * Starts empty, so suggestions show nothing until a history query returns at least one entry.
     */
    private String[] hisSearchs = new String[]{};
    /**
     * Message codes for mHandler's what field, used next to the INIT_DATA codes referenced
     * unqualified below.
     */
    private static final int SAVED_DATA_FAILURE = 2;
    private static final int HIS_DATA_SUCCESS = 8;
    private static final int RANDOM_VIDEO_SUCCESS = 9;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_search);
        //添加到Activity栈，统一管理
        AppManager.getAppManager().addActivity(this);           
        initView();
        // Without a network only the views are built; the refresh button set up in initView loads
        // the data later.
        if(hasNetwork()){
            initData();
        } 
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Clearing the text fires the text watcher, which rebuilds the suggestion adapter and
    	// re-queries history.
    	searchContent.setHint(R.string.search_txt_tips);
        searchContent.setText("");
        if (mShakeListener != null) {  
            mShakeListener.start();  
        }  
    }
    @Override
    protected void initView() {
        layoutContent = (RelativeLayout) findViewById(R.id.content);
        // Content stays hidden until mHandler receives an INIT_DATA result.
        layoutContent.setVisibility(View.GONE);
        //加载loading图
        super.initCommonView();
        if(hasNetwork()){
            super.showLayoutLoading();
            super.closeLayoutNetwork();
        }else{
            layoutLoading.setVisibility(View.GONE);
            layoutNetwork.setVisibility(View.VISIBLE);
            refresNetwork.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // A retry reruns the whole setup, rebuilding views and adapters, and loads
                    // data only if the network is now up.
                    initView();
                    if(hasNetwork()){
                        initData();
                    }
                }
            });
        }
        hisPlay = (Button)findViewById(R.id.his_play);
        myLucky = (Button)findViewById(R.id.feel_lucky);
        searchContent = (AutoCompleteTextView) findViewById(R.id.search_txt);
        searchBtn = (ImageButton) findViewById(R.id.search_btn);
        listView = (ListView) findViewById(R.id.search_list);
        title = (TextView)findViewById(R.id.jfz_head_title);
        title.setText(R.string.head_hot_search);
        
        // Each row maps the "keywords" entry of one map in data to the item_keywords text view.
        adapter = new SimpleAdapter(this, data, R.layout.list_item_hissearch,
                                   new String[] {"keywords"}, 
                                   new int[] {R.id.item_keywords});
        
        listView.setAdapter(adapter);
        //控件事件
        searchContent.addTextChangedListener(new TextChangedEvent());
        searchContent.setOnFocusChangeListener(new OnFocusChangeEvent()); 
        searchBtn.setOnClickListener(this);
        searchContent.setOnClickListener(this);
        hisPlay.setOnClickListener(this);
        myLucky.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        
        // The shake listener is built once, even without a network, and is started in onResume;
        // the refresh button's second initView keeps the one already started.
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);  
        if (mShakeListener == null) {
            mShakeListener = new ShakeListener(this);  
            mShakeListener.setOnShakeListener(new OnShakeEvent());
        }
    }
     
    @Override
    protected void initData() {
        
        //查询前十条历史记录
        queryHisSearchs(10);
        //获取热搜热词
        new Thread(new Runnable() {

            @Override
            public void run() {
                try{
                    // Cleared before the fetch so a retry does not append to the earlier list; a
                    // null result leaves the list empty.
                    data.clear();
                    List<Map<String, String>> list = HisSearchLogic.getInstance().getHotsearchs(mHandler);
                    if(list != null){
                        data.addAll(list);
                    }
                    // Delayed 1500 ms, after which the loading view closes and the list refreshes.
                    mHandler.sendEmptyMessageDelayed(INIT_DATA_SUCCESS, 1500);
                }catch (Exception e) {
                    
                    // Any exception, not only a database one, ends in the error toast with the
                    // content shown.
                    mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
                    Log.e(tag, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }
    /**
     * <p>类说明：输入值监听事件</p>
     */
    private class TextChangedEvent implements TextWatcher{

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilt on each change from the current hisSearchs, so suggestions reflect the last
            // history query that returned entries.
            hisAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.list_item_his, R.id.his_keywords, hisSearchs);
            searchContent.setAdapter(hisAdapter);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            //查询搜索历史
            queryHisSearchs(10);
            searchContent.setAdapter(hisAdapter);
        }
    }
    /**
     * <p>类说明：焦点事件</p>
     */
    private class OnFocusChangeEvent implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            case R.id.search_txt:
                //获取光标值
                if(hasFocus){
                    searchContent.setHint("");
                    searchBtn.setVisibility(View.VISIBLE);
                    keywords = searchContent.getText().toString();
                    // Moves the caret to the end only for non-blank text; for "abc" the selection
                    // becomes 3.
                    if(keywords != null && !"".equals(keywords.trim())){
                        searchContent.setSelection(keywords.length());
                    }
                    AutoCompleteTextView auto = (AutoCompleteTextView)v;
                    // Opens the suggestion list as soon as the box gains focus, without waiting
                    // for typing.
                    auto.showDropDown();
                }else{
                    searchBtn.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    }
    /**
     * [摇一摇监听事件]
     */
	private class OnShakeEvent implements ShakeListener.OnShakeListener{
        
        @Override
        public void onShake()   
        {  
            // Stopped first so that repeated shakes during the lookup cannot start more requests;
            // mHandler restarts it once the result arrives.
            mShakeListener.stop(); 
            startVibrato(); //开始 震动
            //查询随机视频
        	getRandomVideo();
            
        }  
        /** 
         * <p>方法说明：震动<br>方法类型：公用<br>参数说明：<br>返回值：</p>
         */
        public void startVibrato(){  
            // The first value in the pattern is a pause: wait 500 ms, vibrate 200 ms, wait 500 ms,
            // vibrate 200 ms; -1 plays it once. mHandler cancels it when the result arrives.
            mVibrator.vibrate( new long[]{500,200,500,200}, -1);   
        }       
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDispatch = true;
        // Any back press goes to AppUtil.exit and is reported as handled; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){ 
            
            AppUtil.exit(this);
        }else{
            isDispatch = super.onKeyDown(keyCode, event);
        }
        return isDispatch;
    }
    /**
     * <p>类说明：点击监听事件</p>
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.his_play:
            // Order matters: the main frame first switches to the mine tab, then MineActivity's
            // static button and TabHost, assigned in its initView, select play history.
            MainTabActivity.mineBtn.setChecked(true);
            MainTabActivity.tabhost.setCurrentTabByTag(MainTabActivity.TAB_TAG_MINE);
            
            MineActivity.hisPlayBtn.setChecked(true);
            MineActivity.tabhost.setCurrentTabByTag(MineActivity.TAB_TAG_PLAY);
            break;
        case R.id.feel_lucky:
            
            getRandomVideo();
            break;
        case R.id.search_txt:
            searchContent.setHint("");
            searchBtn.setVisibility(View.VISIBLE);
            searchContent.setFocusable(true);
            hisAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.list_item_his, R.id.his_keywords, hisSearchs);
            searchContent.setAdapter(hisAdapter);
            break;
        case R.id.search_btn:
            //检查输入
            if(checkInput()){
                //保存本次搜索
                savedSearch(keywords);
                //跳转视频类别搜索页
                Intent iSearch = new Intent(this,SearchResultAct.class);
                iSearch.putExtra("keywords", keywords);
                startActivity(iSearch);
            }
            break;
        default:
            break;
        }
    }
    /**
     * <p>方法说明：检查输入值<br>方法类型：内部<br>参数说明：<br>返回值：</p>
     */
    private boolean checkInput(){
        
        boolean isComplete = true;
        
        keywords = searchContent.getText().toString();
        // Whitespace-only input such as "  " trims to empty and is rejected with a toast.
        if(keywords == null || "".equals(keywords.trim())){
            AppUtil.toastMessage(this,R.string.search_txt_null);
            isComplete = false;
        }
        return isComplete;
    }
    /**
     * <p>方法说明：保存搜索数据<br>方法类型：内部<br>参数说明：<br>返回值：</p>
     * @param keywords
     */
    private void savedSearch(final String keywords){
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // Saves on a worker thread; a DBException sends SAVED_DATA_FAILURE, which
                    // mHandler handles only by closing the loading view.
                    HisSearchLogic.getInstance().savedHissearch(keywords);
                } catch (DBException e) {
                    Log.d("savedSearch-->",String.valueOf(e.getMessage()));
                    mHandler.sendEmptyMessage(SAVED_DATA_FAILURE);
                }
            }
        }).start();
    }
    /**
     * <p>方法说明：查询历史搜索<br>方法类型：内部<br>参数说明：<br>返回值：</p>
     * @param selectNum
     */
    private void queryHisSearchs(final int selectNum){
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    String[] his = HisSearchLogic.getInstance().getHissearchs(selectNum);
                    // A null or empty result keeps the previous hisSearchs; HIS_DATA_SUCCESS has
                    // no case in mHandler, so it only closes the loading view.
                    if(his != null && his.length > 0){
                        hisSearchs = his;
                        mHandler.sendEmptyMessage(HIS_DATA_SUCCESS);
                    }
                } catch (DBException e) {
                    
                }
            }
        }).start();
    }
    /**
     * <p>方法说明：查询随机视频vid<br>方法类型：公用<br>参数说明：<br>返回值：</p>
     */
    public void getRandomVideo(){
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // A null id becomes -1, which mHandler treats as no result and answers with the
                // failure toast. intValue keeps only the low 32 bits of the id, and the handler
                // accepts only positive values.
                Long videoId =  VideoLogic.getInstance().getRandomVideo(mHandler);
                Message msg = new Message();
                int vid = -1;
                if(videoId != null){
                    vid = videoId.intValue();
                }
                msg.arg1 = vid;
                msg.what = RANDOM_VIDEO_SUCCESS;
                //延时1000毫秒
                mHandler.sendMessageDelayed(msg, 1000);
                
            }
        }).start();
    }
    private BaseHandler mHandler = new BaseHandler(){
        
        @Override
        public void handleMessage(Message msg) {
            
            //关闭加载
            SearchActivity.this.closeLayoutLoading();
            int videoId;
            Intent iVideo;
            switch (msg.what) {
            case INIT_DATA_FAILURE:
                
                layoutContent.setVisibility(View.VISIBLE);
                // 当有提示异常
                AppUtil.toastMessage(SearchActivity.this, getResources().getString(R.string.db_exception_error_msg));
                break;
            case INIT_DATA_SUCCESS:
                
                layoutContent.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            case RANDOM_VIDEO_SUCCESS:
                videoId = msg.arg1;
                // Only positive ids open VideoDetailAct, passed as a Long under videoVid.
                if(videoId > 0){
                    AppUtil.toastMessage(getApplicationContext(), "亲~手气不错哟");
                    iVideo = new Intent(SearchActivity.this, VideoDetailAct.class);
                    iVideo.putExtra("videoVid", Long.valueOf(videoId));
                    startActivity(iVideo);
                }else{
                    AppUtil.toastMessage(getApplicationContext(), "亲~手气不行哟，继续摇吧...");
                }
                //震动停止
                mVibrator.cancel();
                //重启摇一摇监听
                mShakeListener.start();
                break;
            }
            // Passed on to BaseHandler after the local handling.
            super.handleMessage(msg);
        }
    };
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from data, the same list the hot-words adapter shows, so position indexes the
		// tapped word.
		String keywords = data.get(position).get("keywords");
		//保存本次搜索
		savedSearch(keywords);
		Intent iSearch = new Intent(this,SearchResultAct.class);
        iSearch.putExtra("keywords", keywords);
        startActivity(iSearch);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// For any view other than the search box, hides the search button and drops its
		// focusability; returning false lets the touch continue to normal handling.
		if(R.id.search_txt != v.getId()){
			
			searchBtn.setVisibility(View.GONE);
            searchContent.setFocusable(false);
		}
		return false;
	}
    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on pause, stop and destroy; onResume starts it again.
        if (mShakeListener != null) {  
            mShakeListener.stop();  
        }  
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mShakeListener != null) {  
            mShakeListener.stop();  
        }  
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShakeListener != null) {  
            mShakeListener.stop();  
        }  
    }
    
}
