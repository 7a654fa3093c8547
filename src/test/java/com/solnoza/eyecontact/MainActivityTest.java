/*
 * Checks MainActivity's startup page and bridge, back key, logging, closing and push paths under
 * Robolectric. A controller builds each activity so that lifecycle steps such as pause can be
 * driven. page() is shared with FacebookTest: it runs queued main-thread work, then returns the
 * WebView's last loaded URL, which is how every test sees what was sent to the page.
 */
package com.solnoza.eyecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit creates a new instance per test, so each test gets a freshly created, started and
	 * resumed activity.
	 */
	private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private MainActivity activity = controller.get();

	// The page's last call, once the main thread has run
	static String page(MainActivity activity) {
		// Idling first lets posted loadUrl calls and delivered broadcasts take effect before the
		// URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void startShowsThePageWithTheBridge() throws Exception {
		assertSame(activity.getWebView(), shadowOf(activity).getContentView());
		assertTrue(activity.getWebView().getSettings().getJavaScriptEnabled());
		assertSame(activity.jsHandler, shadowOf(activity.getWebView()).getJavascriptInterface("JSHandler"));
		assertEquals("file:///android_asset/index.html", page(activity));
		// The "\\A" delimiter reads the whole asset as one token; the page must reference the
		// bridge as JSHandler[name].
		assertTrue(new Scanner(activity.getAssets().open("index.html")).useDelimiter("\\A").next().contains("JSHandler[name]"));
	}

	@Test
	public void backKeyTellsTheRouter() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:App.router.goBack('device')", page(activity));
	}

	@Test
	public void logWritesUnderJavaScriptLogger() {
		activity.jsHandler.log("hello");
		assertEquals("hello", ShadowLog.getLogsForTag("JavaScriptLogger").get(0).msg);
	}

	@Test
	public void closeApplicationFinishes() {
		activity.jsHandler.closeApplication();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registersAtStartAndStoresTheId() {
		// No id is stored on a fresh activity, so onCreate's registration is the first service
		// started.
		Intent register = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(activity.getString(R.string.push_sender_id), register.getStringExtra("sender"));
		assertNotNull(register.getParcelableExtra("app"));

		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg1"));
		// Called only to idle the looper, so PushReceiver has run before the id is read.
		page(activity);
		assertEquals("reg1", activity.getRegistrationId());
	}

	@Test
	public void messageReachesThePageActiveOrNot() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("text", "hi");
		activity.sendBroadcast(message);
		// After setup the activity is resumed, so the flag reads 'active'.
		assertEquals("javascript:App.NativeCallback.pushNotification({\"text\":\"hi\"}, 'active')", page(activity));
		// Pausing clears active, so the next message carries an empty flag.
		controller.pause();
		// putExtra replaces the same key, so the JSON holds only "ho".
		activity.sendBroadcast(message.putExtra("text", "ho"));
		assertEquals("javascript:App.NativeCallback.pushNotification({\"text\":\"ho\"}, '')", page(activity));
	}
}
