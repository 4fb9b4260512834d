package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for Google Analytics v2's EasyTracker, which no registry here serves. It has the three
 * members that the app calls and sends nothing.
 */
public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return instance;
	}

	/**
	 * Empty; the library's tracker sends screen views.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
