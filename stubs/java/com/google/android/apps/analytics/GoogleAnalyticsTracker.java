/*
 * Stand-in for Google Analytics (com.google.android.apps.analytics.GoogleAnalyticsTracker): hits
 * are queued with the session's custom variables and referrer; dispatch logs the queued hits
 * (tag "GoogleAnalytics") and empties the queue.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalytics";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> queue = new ArrayList<String>();
	private final TreeMap<Integer, String> customVars = new TreeMap<Integer, String>();
	private String accountId;
	private String referrer = "";

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * dispatchPeriod is ignored here, so hits leave only on dispatch(). The real tracker also
	 * dispatches automatically at that period.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session " + accountId);
	}

	public synchronized void trackPageView(String path) {
		if (accountId == null) throw new IllegalStateException("no session");
		queue.add("pageview " + path + " vars=" + customVars + " referrer=" + referrer);
	}

	public synchronized boolean setCustomVar(int index, String name, String value) {
		customVars.put(index, name + "=" + value);
		return true;
	}

	public synchronized boolean setReferrer(String referrer) {
		this.referrer = referrer;
		return true;
	}

	public synchronized boolean dispatch() {
		for (String hit : queue) {
			Log.i(TAG, "dispatch " + accountId + " " + hit);
		}
		queue.clear();
		return true;
	}

	public synchronized void stopSession() {
		Log.i(TAG, "stopSession " + accountId);
		accountId = null;
	}
}
