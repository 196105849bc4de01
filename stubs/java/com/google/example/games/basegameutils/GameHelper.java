/*
 * Stand-in for the Play Games sign-in helper (com.google.example.games.basegameutils.GameHelper).
 * A sign-in on start connects without a screen; a user sign-in opens the sign-in screen for
 * result (RC_RESOLVE), and its answer, handed to onActivityResult, signs in (RESULT_OK) or fails.
 * The listener hears each outcome. onStop disconnects; onStart connects again once a user sign-in
 * asked for it, until a sign-out.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks {
	public static final int RC_RESOLVE = 9001;
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final Activity activity;
	private GameHelperListener listener;
	private GoogleApiClient client;
	private boolean connectOnStart = true;
	private boolean debug;

	/**
	 * clientsToUse is ignored in this stub, unlike the real helper, which chooses the APIs its
	 * client connects to from it.
	 */
	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
	}

	public void enableDebugLog(boolean enabled) { debug = enabled; }

	public void setConnectOnStart(boolean connectOnStart) { this.connectOnStart = connectOnStart; }

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		client = new GoogleApiClient(this);
	}

	public void onStart(Activity act) {
		if (connectOnStart) client.connect();
	}

	public void onStop() { client.disconnect(); }

	public GoogleApiClient getApiClient() { return client; }

	public void beginUserInitiatedSignIn() {
		connectOnStart = true;
		if (client.isConnected()) {
			listener.onSignInSucceeded();
		} else {
			activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_RESOLVE);
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) return;
		if (debug) Log.d("GameHelper", "sign-in result " + responseCode);
		if (responseCode == Activity.RESULT_OK) {
			client.connect();
		} else {
			listener.onSignInFailed();
		}
	}

	public void signOut() {
		connectOnStart = false;
		client.disconnect();
	}

	public boolean isSignedIn() { return client != null && client.isConnected(); }

	@Override
	public void onConnected(Bundle connectionHint) {
		listener.onSignInSucceeded();
	}
}
