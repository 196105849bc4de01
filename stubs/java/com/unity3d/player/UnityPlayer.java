/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): a plain view with the
 * members that StartActivity calls. UnitySendMessage logs each message under the tag "Unity";
 * the input and life-cycle calls are logged under "UnityPlayer".
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";
	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		super(context);
	}

	/**
	 * This stub only logs the message, unlike Unity, which calls the named method on the named
	 * GameObject with it.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	public View getView() { return this; }

	public Bundle getSettings() { return settings; }

	public void resume() { Log.d(TAG, "resume"); }

	public void pause() { Log.d(TAG, "pause"); }

	public void windowFocusChanged(boolean hasFocus) { Log.d(TAG, "windowFocusChanged " + hasFocus); }

	public void configurationChanged(Configuration newConfig) { Log.d(TAG, "configurationChanged"); }

	public boolean injectEvent(InputEvent event) {
		Log.d(TAG, "injectEvent " + event);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp " + keyCode);
		return true;
	}
}
