/*
 * Sends two failing site calls through JsonDataApi with a BaseHandler: a path the site lacks must
 * toast the HTTP status error, and a fetched APK, which is not JSON, the parse error. A message
 * with what 1 must then add no toast.
 */
package com.gardetor.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;

import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.webapi.core.JsonDataApi;
import com.gardetor.android.webapi.core.WebDataApi;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A failed site call toasts the message of its kind through BaseHandler (SiteFailureTest: the unreachable site);
 * other codes toast nothing.
 */
public class AppExceptionTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Handler handler = new BaseHandler();

	private void assertCallToasts(String url, int message) {
		// A failed call returns null; idle() lets the handler's posted toast show.
		assertNull(JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(), handler));
		idle();
		assertEquals(context.getString(message), toast());
	}

	@Test
	public void eachFailureToastsItsMessage() {
		assertCallToasts("http://www.videoapp.example/noSuchApi.do", R.string.http_status_code_error);
		assertCallToasts("http://resource.videoapp.example/app/videoapp-1.0.apk", R.string.json_parser_failed);
		int shown = ShadowToast.shownToastCount();
		// A message with what 1 and the context as obj; the toast count must stay where it was.
		handler.sendMessage(handler.obtainMessage(1, context));
		idle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
