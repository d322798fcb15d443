package com.gardetor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.activities.frame.SettingActivity;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.domain.Feedback;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.webapi.FeedbackApi;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Feedback is checked, sent to the site and thanked for; the QQ/email rule and the site's refusal. */
public class FeedbackTest extends AppTestCase {

	/** The last feedback the site received. */
	private static JSONObject received() {
		List<JSONObject> all = TestAppContext.site.suggestions();
		return all.get(all.size() - 1);
	}

	@Test
	public void feedbackIsCheckedSentAndThanked() throws Exception {
		SettingActivity setting = tab(launch(), R.id.radio_btn_setting);
		setting.findViewById(R.id.layout_feedback).performClick();
		FeedbackAct feedback = next(setting);
		View submit = feedback.findViewById(R.id.feedback_submit);
		submit.performClick();
		assertEquals("请填写反馈意见！", toast());
		((EditText) feedback.findViewById(R.id.feedback_content_input)).setText("希望多些烘焙视频");
		submit.performClick();
		assertEquals("请填写QQ或邮箱！", toast());
		((EditText) feedback.findViewById(R.id.feedback_qq_input)).setText("12345");
		offline(() -> {
			submit.performClick();
			waitFor(() -> "服务器异常，请稍后再试!".equals(toast()));
		});
		assertFalse(feedback.isFinishing());

		submit.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		JSONObject sent = received();
		assertEquals("希望多些烘焙视频", sent.getString("content"));
		assertEquals("12345@qq.com", sent.getString("email"));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("感谢您的反馈。", shadowOf(thanks).getMessage());
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void qqNumberBecomesMailAndEmptyContentIsRefused() {
		Handler handler = new BaseHandler();
		Feedback fb = new Feedback();
		fb.setContent("好");
		String[][] cases = {{"12345", "12345@qq.com"}, {"me.li@mail.example.com", "me.li@mail.example.com"}};
		for (String[] c : cases) {
			fb.setQq(c[0]);
			assertTrue(FeedbackApi.getInstance().setfeedbackdate(fb, handler));
			assertEquals(c[1], received().getString("email"));
		}
		fb.setContent("");
		assertFalse(FeedbackApi.getInstance().setfeedbackdate(fb, handler));
	}
}
