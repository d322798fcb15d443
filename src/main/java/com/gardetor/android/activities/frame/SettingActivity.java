/*
 * Runs the settings screen, which offers a stored HD-playback toggle, cache clearing, links to the
 * about, feedback and more-apps pages, and text sharing to Weibo or WeChat. onCreate calls
 * initView, which finds each row and routes its clicks to onClick, and then initData, which loads
 * preferences and registers the WeChat API. onClick picks an action by view id. Weibo sharing
 * first needs a valid stored token: without one it starts authorization through
 * AuthDialogListener, which saves the token and asks the user to tap again. With a token it posts
 * the dialog text and reports the result to mHandler, which also shows cache-clearing progress.
 */
package com.gardetor.android.activities.frame;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.android.activities.AboutAppAct;
import com.gardetor.android.activities.FeedbackAct;
import com.gardetor.android.activities.WebViewAct;
import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.common.utils.AccessTokenKeeper;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.utils.MMAlert;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.handlers.base.BaseHandler;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.mitatec.android.activities.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类描述:设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	/**
	 * Rows of the settings layout; each is bound in initView with this activity as its click
	 * listener, and onClick tells them apart by view id.
	 */
	private RelativeLayout alwaysPlayHD;
	private RelativeLayout more_apps;
	private RelativeLayout weibo;
	private RelativeLayout weixin;
	private RelativeLayout clearCache;
	private RelativeLayout aboutJfz;
	private RelativeLayout feedback;
	/**
	 * Check box that mirrors the CONF_PLAYHD preference; onClick flips it and writes its new state
	 * back.
	 */
	private CheckedTextView cPlayHD;
	private TextView title;
	/** 微博对象 */
	private Weibo mWeibo;
	/**
	 * Codes posted to mHandler by the Weibo request callbacks; they sit in the same switch as
	 * AppUtil's cache codes, so their values must differ from those or the switch will not
	 * compile.
	 */
	public static final int WEIBO_DONE = 1;
	public static final int WEIBO_FAIL = 2;
	/**
	 * The editor is created once in initData and reused for every toggle, so onClick depends on
	 * initData having run first.
	 */
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;

	/** 微信对象 */
	private IWXAPI api;

	/**
	 * Static token read from AccessTokenKeeper on each Weibo tap or replaced by
	 * AuthDialogListener; the share callback builds its StatusesAPI from whatever value it holds
	 * at that moment.
	 */
	public static Oauth2AccessToken accessToken;
	public static final String TAG = "sinasdk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, because findViewById searches it.
		setContentView(R.layout.frame_setting);
		AppManager.getAppManager().addActivity(this);

		// initView must come before initData, since initData sets the checked state on the cPlayHD
		// view that initView looks up.
		initView();

		initData();

	}

	@Override
	protected void initView() {

		alwaysPlayHD = (RelativeLayout) findViewById(R.id.layout_play_defination);
		more_apps = (RelativeLayout) findViewById(R.id.layout_more_apps);
		weibo = (RelativeLayout) findViewById(R.id.layout_share_weibo);
		weixin = (RelativeLayout) findViewById(R.id.layout_share_weixin);
		feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
		aboutJfz = (RelativeLayout) findViewById(R.id.layout_about_jfz);
		clearCache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
		cPlayHD = (CheckedTextView) findViewById(R.id.check_play);
		title = (TextView) findViewById(R.id.jfz_head_title);

		title.setText(R.string.head_sys_setting);
		alwaysPlayHD.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		aboutJfz.setOnClickListener(this);
		feedback.setOnClickListener(this);
		weibo.setOnClickListener(this);
		weixin.setOnClickListener(this);
		more_apps.setOnClickListener(this);
		cPlayHD.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mPreferences = AppConfig.getSharedPreferences(this);

		editor = mPreferences.edit();
		// The HD setting defaults to true when its preference has never been written, so a fresh
		// install shows the box checked.
		boolean initPlay = mPreferences.getBoolean(AppConfig.CONF_PLAYHD, AppConfig.SETTING_DEFAULT_PLAYHD);

		mPreferences.getBoolean(AppConfig.CONF_CHECKUP, AppConfig.SETTING_DEFAULT_CHECKUP);
		// The check box starts from the stored value rather than the layout default.
		cPlayHD.setChecked(initPlay);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

	}

	@Override
	public void onClick(View v) {
		// Tapping either the row or the check box flips the flag, stores it under CONF_PLAYHD
		// and commits it at once, so the new value is on disk before the toast shows.
		if (v.getId() == R.id.check_play || v.getId() == R.id.layout_play_defination) {
			// The box is flipped first, and the stored value is then read from the box's new
			// state.
			cPlayHD.setChecked(!cPlayHD.isChecked());
			if (cPlayHD.isChecked()) {
				editor.putBoolean(AppConfig.CONF_PLAYHD, true);
			} else {
				editor.putBoolean(AppConfig.CONF_PLAYHD, false);
			}
			editor.commit();

			AppUtil.toastMessage(this, R.string.setting_success);
		} else if (v.getId() == R.id.layout_clear_cache) {
			// clearAppCache reports back through mHandler with CLEAR_CACHE_START and
			// CLEAR_CACHE_END, which handleMessage turns into toasts.
			AppUtil.clearAppCache(this, this.mHandler);
		} else if (v.getId() == R.id.layout_about_jfz) {
			startActivity(new Intent(this, AboutAppAct.class));
		} else if (v.getId() == R.id.layout_feedback) {
			startActivity(new Intent(this, FeedbackAct.class));
		} else if (v.getId() == R.id.layout_share_weibo) {
			mWeibo = Weibo.getInstance(AppConfig.CONSUMER_KEY, AppConfig.REDIRECT_URL);

			// An invalid stored token leads to authorization instead of sharing, and nothing is
			// posted on this tap.
			accessToken = AccessTokenKeeper.readAccessToken(this);
			if (!accessToken.isSessionValid()) {
				mWeibo.authorize(this, new AuthDialogListener());
			} else {

				// Inside this branch the local EditText named editor hides the
				// SharedPreferences.Editor field of the same name.
				final EditText editor = new EditText(SettingActivity.this);
				editor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				editor.setText(R.string.send_text_default);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {

						String text = editor.getText().toString();
						// Pressing share with an empty field closes without posting.
						if (text == null || text.length() == 0)
							return;

						// This local api hides the WeChat api field and is built from the current
						// static accessToken.
						StatusesAPI api = new StatusesAPI(accessToken);
						// The download text is added after the user's text, so the post is the
						// edited text followed by that suffix.
						text += getString(R.string.send_text_download);

						// The result comes back through a RequestListener, so success and I/O or
						// API errors are passed to mHandler as WEIBO_DONE or WEIBO_FAIL rather
						// than shown directly.
						api.update(text, "0.0", "0.0", new RequestListener() {
							public void onComplete(String response) {
								mHandler.sendEmptyMessage(WEIBO_DONE);
							}

							public void onIOException(IOException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(WEIBO_FAIL);
							}

							public void onError(WeiboException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(WEIBO_FAIL);
							}
						});
					}
				};

				// listener runs only on the share button; cancel has no listener and simply
				// closes.
				MMAlert.showAlert(this, "分享掌上几分钟", editor, getString(R.string.app_share), getString(R.string.app_cancel), listener,
						null);
			}
		} else if (v.getId() == R.id.layout_share_weixin) {
			// The WeChat branch needs no token check; it shows the same prefilled editor dialog.
			final EditText editor = new EditText(SettingActivity.this);
			editor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			editor.setText(R.string.send_text_default);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {

					String text = editor.getText().toString();
					if (text == null || text.length() == 0)
						return;

					WXTextObject textObj = new WXTextObject();
					// The sent text carries the download suffix, while the description holds only
					// the user's text.
					textObj.text = text + getString(R.string.send_text_download);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = text;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction id joins "text" with the current time in milliseconds, so
					// each request gets its own id.
					req.transaction = "text" + System.currentTimeMillis();
					req.message = msg;
					api.sendReq(req);

				}
			};
			MMAlert.showAlert(this, "分享掌上几分钟", editor, getString(R.string.app_share), getString(R.string.app_cancel), listener, null);

		} else if (v.getId() == R.id.layout_more_apps) {
			// WebViewAct receives the page to load under the "URL" extra key.
			Intent intent = new Intent(this, WebViewAct.class);
			intent.putExtra("URL", "http://www.appsite.example/page/mobilephone/playlist/m_all_apps.ftl?appid=0");
			startActivity(intent);
		}

	}

	/**
	 * Field initializer, so the handler exists before any click; it handles both cache-clearing
	 * progress and the Weibo results.
	 */
	private Handler mHandler = new BaseHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 开始清除缓存
			case AppUtil.CLEAR_CACHE_START:
				AppUtil.toastMessage(SettingActivity.this, R.string.app_clear_cache_start);
				break;
			// 结束清除缓存
			case AppUtil.CLEAR_CACHE_END:
				// obj carries the cleared size as a String, which replaces the "d%" marker in the
				// resource text.
				String cahcedSize = (String) msg.obj;
				String fmt_msg = getResources().getString(R.string.app_clear_cache_end);

				fmt_msg = fmt_msg.replace("d%", cahcedSize);
				AppUtil.toastMessage(SettingActivity.this, fmt_msg);
				break;
			case SettingActivity.WEIBO_FAIL:
				AppUtil.toastMessage(SettingActivity.this, "发布失败");
				break;
			// After the success toast, control falls into default and stops at its break.
			case SettingActivity.WEIBO_DONE:
				AppUtil.toastMessage(SettingActivity.this, "发布成功");
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;

		// Back goes to AppUtil.exit and is reported as handled; every other key goes to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtil.exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

	/**
	 * 微博 Web 授权接口回调。
	 */
	class AuthDialogListener implements WeiboAuthListener {

		/**
		 * Builds the token from the "access_token" and "expires_in" values; only a valid token is
		 * stored, so the next Weibo tap reads it and opens the share dialog.
		 */
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken.getExpiresTime()));

				try {
					// Looks up the Weibo API class by name; if it is missing, only a log line is
					// written.
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Log.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
				}

				AccessTokenKeeper.keepAccessToken(SettingActivity.this, accessToken);
				Toast.makeText(SettingActivity.this, "认证成功，请再次点击发送微博。", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Authorization errors, cancels and exceptions only show a toast and leave the saved
			// token unchanged.
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {

	}

}
