/*
 * Process-wide registry of live Activities. Screens add themselves and remove themselves, and
 * finishAllActivity closes whatever remains. Every access to the stack happens under the object's
 * lock.
 */
package com.gardetor.android.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈：各界面创建时入栈、销毁时出栈，退出应用时一并关闭。
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * Lazily created. synchronized keeps two threads from building two instances.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 入栈；同一界面只记一次
	 */
	public synchronized void addActivity(Activity activity) {
		// contains keeps an Activity from being listed twice when it is added again.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 出栈并结束该Activity
	 */
	public synchronized void finishActivity(Activity activity) {
		activityStack.remove(activity);
		// An Activity that is already finishing is only removed, so finish is not called a second
		// time.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束栈中全部Activity
	 */
	public void finishAllActivity() {
		List<Activity> all;
		// The stack is copied and cleared under the lock. The activities are then finished outside
		// it from the copy, so the stack can change during the loop without disturbing it.
		synchronized (this) {
			all = new ArrayList<Activity>(activityStack);
			activityStack.clear();
		}
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
