/*
 * Collects feedback text and a contact entry, then submits them. A submit click runs
 * verifyPostFeedback, which checks both fields, builds a Feedback (adding the device phone number
 * when AppUtil returns one) and calls saveFeedback. That method sends the feedback through
 * FeedbackApi on a worker thread and posts what 1 for success, or 0 for a false result or any
 * exception. mHandler then shows a thank-you dialog or an error toast on the main thread.
 * Confirming the dialog clears the inputs and closes the screen.
 */
package com.gardetor.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.domain.Feedback;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.webapi.FeedbackApi;
import com.mitatec.android.activities.R;

/**
 * 建议反馈
 */
public class FeedbackAct extends BaseActivity implements View.OnClickListener {

    private static String tag = "FeedbackAct";
	private EditText feedback_qq;
	private EditText feedback_content;
	private Button feedback_submit;
	/**
	 * Built by verifyPostFeedback just before saveFeedback starts, then read by the worker thread.
	 */
	private Feedback feedback;
	private ImageButton returnHomeBtn;
	private TextView title;
	private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
		    // what 0 covers both a false return from the submit call and an exception thrown by
		    // it.
		    case 0:
		        AppUtil.toastMessage(getApplicationContext(), "服务器异常，请稍后再试!");
		        break;  
            case 1:
            	dialog();
            	break;
            default:
                break;
        }
        	super.handleMessage(msg);
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        AppManager.getAppManager().addActivity(this);
        initView();
        initData();
	}
	
	@Override
	protected void initView() {
       feedback_qq = (EditText)findViewById(R.id.feedback_qq_input);
       feedback_content = (EditText)findViewById(R.id.feedback_content_input);
       title = (TextView)findViewById(R.id.jfz_head_title);
       feedback_submit = (Button) findViewById(R.id.feedback_submit);
	   returnHomeBtn = (ImageButton)findViewById(R.id.head_home);
	   
	   feedback_submit.setOnClickListener(this);
	   returnHomeBtn.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		title.setText(R.string.feedback_title);
	}
	
	public void saveFeedback() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				  boolean result	;
				try {
					// mHandler is handed to the API call along with the feedback object.
					result = FeedbackApi.getInstance().
					          setfeedbackdate(feedback, mHandler);
					if(result) {
					   mHandler.sendEmptyMessage(1);
					}else{
					   mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(0);
					Log.e(tag, String.valueOf(e.getMessage()));
				}		
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		int ItemId = v.getId();
		switch(ItemId){
		case R.id.feedback_submit:
			verifyPostFeedback();
			break;
		// head_home finishes the activity; any other id matches no case and is ignored.
		case R.id.head_home:
			finish();
			break;
		}
	}
	
	public void verifyPostFeedback(){
		String qq = feedback_qq.getText().toString();
		String content = feedback_content.getText().toString();
		
		// Content is checked before the contact field, so with both empty only the content prompt
		// appears. Input is not trimmed, so whitespace passes both checks.
		if (content == null || "".equals(content)) {
			AppUtil.toastMessage(getApplicationContext(), "请填写反馈意见！");
			return;
		}
		if (qq == null || "".equals(qq)) {
			AppUtil.toastMessage(getApplicationContext(), "请填写QQ或邮箱！");
			return;
		}
		feedback = new Feedback();
		String phoneNum = AppUtil.getTELNO(this);
		// The phone number is optional; a null or empty value leaves it unset on the Feedback.
		if (phoneNum != null && !phoneNum.equals("")) {
			feedback.setMobilePhone(phoneNum);
		}
		feedback.setQq(qq);
		feedback.setContent(content);
		saveFeedback();
	}
	
	protected void dialog() {
	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setMessage("感谢您的反馈。");
	     builder.setTitle("提示");
	     builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                   feedback_qq.setText("");
	                   feedback_content.setText("");
	                   dialog.dismiss();
	                   // Finishes only after both inputs are cleared and the dialog is dismissed.
	                   finish();
	                }
	            });
	     builder.create().show();
     } 
	
}
