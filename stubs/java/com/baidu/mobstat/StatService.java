// Stand-in for the outside analytics SDK: only counts the page resumes and pauses it is told of.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static int resumeCount;
	public static int pauseCount;

	public static void onResume(Context context) {
		resumeCount++;
	}

	public static void onPause(Context context) {
		pauseCount++;
	}
}
