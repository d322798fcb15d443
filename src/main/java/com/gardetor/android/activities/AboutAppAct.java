/*
 * Shows the about screen. onCreate sets the layout, registers the activity with AppManager, then
 * fills in the views. The version label is built from the installed package's versionName. The
 * return button finishes the activity, and the update button asks SoftUpdateLogic to check for a
 * newer build, passing this activity and true.
 */
package com.gardetor.android.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.logic.SoftUpdateLogic;
import com.mitatec.android.activities.R;

/**
 *  关于应用
 */
public class AboutAppAct extends BaseActivity implements View.OnClickListener {

    private ImageButton returnBtn;
    private TextView title;
	private Button updateBtn;
	private TextView version;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        AppManager.getAppManager().addActivity(this);
		initView();
        initData();
    }

	@Override
	protected void initView() {
        returnBtn = (ImageButton) findViewById(R.id.head_btn_return);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(this);
        
        updateBtn = (Button) findViewById(R.id.check_update_btn);
        updateBtn.setOnClickListener(this);
        
        title = (TextView) findViewById(R.id.jfz_head_title);
        title.setText(R.string.head_about_jfz);
        
        version = (TextView) findViewById(R.id.version);
        version.setText("版本:"+getCurrentVersion());
	}

	/**
	 * Reads versionName from the PackageInfo that AppUtil returns for this context. The label
	 * prefixes it with "版本:", so a null versionName would show as "null" by Java string
	 * concatenation.
	 */
	private String getCurrentVersion() {
		 PackageInfo info = AppUtil.getPackageInfo(this);
		 return info.versionName;
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Only the two buttons registered in initView reach
		// this method, and any other id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.head_btn_return:
			finish();
			break;
		case R.id.check_update_btn:
			SoftUpdateLogic.getInstance().checkAppUpdate(AboutAppAct.this,true);
			break;
		default:
			break;
		}
	}
	
}
