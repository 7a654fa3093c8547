/*
 * Shows the bundled index.html in a WebView and exposes a JSHandler object to its JavaScript under
 * the name "JSHandler". On first start, and on every later start while no id is stored, it asks
 * C2DM to register for push messages. The static running field and the active flag let
 * PushReceiver find this instance and tell the page whether it is in the foreground. Back presses
 * go to the handler, and activity results go to UiLifecycleHelper so Facebook logins and dialogs
 * can finish.
 */
package com.solnoza.eyecontact;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.facebook.UiLifecycleHelper;

public class MainActivity extends Activity {

	// Running activity, for push messages
	static MainActivity running;

	// Push registration id storage
	static final String PREFERENCES = "push";
	/**
	 * PushReceiver reads the registration broadcast's extra under this same key, so the extra name
	 * and the preference key must stay equal.
	 */
	static final String REGISTRATION_ID = "registration_id";

	private WebView webView;
	JSHandler jsHandler;
	UiLifecycleHelper uiHelper;
	/**
	 * True only between onResume and onPause; PushReceiver passes it along with each push message.
	 */
	boolean active;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A newer activity replaces an older one here and takes over push delivery.
		running = this;

		// WebView with the bridge the page calls
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		uiHelper = new UiLifecycleHelper(this, null);
		jsHandler = new JSHandler(this);
		// The page reaches the bridge by this global name.
		webView.addJavascriptInterface(jsHandler, "JSHandler");
		setContentView(webView);
		webView.loadUrl("file:///android_asset/index.html");

		// Register for push messages
		if (getRegistrationId().isEmpty()) {
			// Reached only while getRegistrationId is empty; PushReceiver stores the id once the
			// registration broadcast arrives.
			Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
			register.setPackage("com.google.android.gsf");
			register.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			register.putExtra("sender", getString(R.string.push_sender_id));
			startService(register);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer activity may already have replaced running, so only this instance's own
		// reference is cleared.
		if (running == this) {
			running = null;
		}
	}

	// Back key: the page's router goes back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the key never finishes the activity; the page's router
		// decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jsHandler.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Facebook login and dialog results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the Facebook Session complete login and end pending dialog calls.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	public WebView getWebView() {
		return webView;
	}

	// Push registration id, empty until one is stored
	public String getRegistrationId() {
		// Defaults to an empty string, which is what onCreate's isEmpty check relies on.
		return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}
}
