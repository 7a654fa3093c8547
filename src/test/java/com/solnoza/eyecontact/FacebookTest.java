/*
 * Drives JSHandler's Facebook calls under Robolectric and reads which JavaScript callback each
 * ends in from the URL last loaded into the page. start resets the static Session and makes the
 * GraphApi class answer https requests. connect logs in as user 42 through LoginPage, which
 * registers a fresh token for that user, so Graph paths under "me" resolve to "42". Graph answers
 * come from GraphApi.objects, keyed by path.
 */
package com.solnoza.eyecontact;

import static com.solnoza.eyecontact.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.internal.NativeProtocol;
import com.facebook.internal.PendingCallStore;

import facebook.GraphApi;
import facebook.LoginPage;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private static final String CONNECTED = "javascript:App.NativeCallback.sendJSFacebookConnected()";
	private static final String DISCONNECTED = "javascript:App.NativeCallback.sendJSFacebookDisonnected()";

	private MainActivity activity;
	private JSHandler handler;

	@Before
	public void start() {
		GraphApi.install();
		// SDK background tasks run on the calling thread, so a Graph request has finished before
		// page() reads the result.
		Settings.setExecutor(Runnable::run);
		// The Session is static and outlives each test; closing and clearing it removes the cached
		// token, so every test starts disconnected.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		activity = Robolectric.setupActivity(MainActivity.class);
		handler = activity.jsHandler;
	}

	// Log in as user 42 through Facebook's login page
	private void connect() throws Exception {
		handler.connectFacebook();
		// Must follow connectFacebook, because answer picks up the login activity that call
		// started.
		LoginPage.answer(activity, "42");
	}

	@Test
	public void refreshFacebookStateTellsConnectedOrNot() throws Exception {
		handler.refreshFacebookState();
		assertEquals(DISCONNECTED, page(activity));
		connect();
		handler.refreshFacebookState();
		assertEquals(CONNECTED, page(activity));
	}

	@Test
	public void connectFacebookOpensWithThePermissions() throws Exception {
		connect();
		assertTrue(Session.getActiveSession().isOpened());
		// The requested permissions are exactly those in R.array.facebook_permissions, in that
		// order.
		assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.facebook_permissions)), Session.getActiveSession().getPermissions());
		assertEquals(CONNECTED, page(activity));
	}

	@Test
	public void cancelledLoginTellsNothing() throws Exception {
		handler.connectFacebook();
		LoginPage.answer(activity, null);
		assertFalse(Session.getActiveSession().isOpened());
		// A cancelled login loads nothing, so the page's last URL is still the start page.
		assertEquals("file:///android_asset/index.html", page(activity));
	}

	@Test
	public void disconnectFacebookClosesAndClearsTheToken() throws Exception {
		connect();
		handler.disconnectFacebook();
		assertTrue(Session.getActiveSession().isClosed());
		// The SharedPreferences token cache is empty afterwards, so no token survives for a later
		// start.
		assertFalse(TokenCachingStrategy.hasTokenInformation(new SharedPreferencesTokenCachingStrategy(activity).load()));
		assertEquals(DISCONNECTED, page(activity));
	}

	@Test
	public void getFacebookDataSendsTokenMeAndRegistrationId() throws Exception {
		// PushReceiver stores "reg1", which setFacebookData receives as its third argument.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg1"));
		GraphApi.objects.put("42", "{\"id\":\"42\"}");
		connect();
		handler.getFacebookData();
		assertEquals("javascript:App.NativeCallback.setFacebookData('" + Session.getActiveSession().getAccessToken() + "',{\"id\":\"42\"},'reg1')", page(activity));
	}

	// A Graph read: the JSON at the path it asks for reaches its callback
	private void read(Runnable call, String path, String callback) {
		// Example: with two entries already stored, json is {"read":2}. Because each new path
		// grows the map, every read gets its own body, so an earlier callback's URL cannot match.
		String json = "{\"read\":" + GraphApi.objects.size() + "}";
		GraphApi.objects.put(path, json);
		call.run();
		assertEquals("javascript:App.NativeCallback." + callback + json + ")", page(activity));
	}

	@Test
	public void graphReadsHandTheirJsonToTheirCallbacks() throws Exception {
		connect();
		read(handler::getFacebookDataAlbums, "42/albums", "setFacebookDataAlbums(");
		read(() -> handler.getFacebookDataPhotos("A1"), "A1/photos", "setFacebookDataPhotos(");
		read(handler::getFacebookDataEvents, "42/events", "setFacebookDataEvents(");
		read(handler::getFacebookDataEventsNotReplied, "42/events/not_replied", "setFacebookDataEventsNotReplied(");
		read(() -> handler.getFacebookDataEventInfos("E1"), "E1", "setFacebookDataEventInfos(");
		// The event id is passed back ahead of its attendee list.
		read(() -> handler.getFacebookDataEventAttending("E1"), "E1/attending", "setFacebookDataEventAttending('E1', ");
		read(() -> handler.getFacebookDataFriend("F1"), "F1", "sendJSFacebookDataFriend(");
		read(handler::getFacebookDataFriendsList, "42/friends", "setFacebookDataFriendsList(");
	}

	@Test
	public void graphErrorSendsNothing() throws Exception {
		connect();
		// "unknown" is not in objects, so the Graph answer is a 400 error; the page keeps the
		// connected callback from login.
		handler.getFacebookDataFriend("unknown");
		assertEquals(CONNECTED, page(activity));
	}

	@Test
	public void shareLinkAlertsWithoutFacebookAppAndEndsItsCallOnTheResult() {
		handler.showFacebookDialogShareLink();
		// With no Facebook app resolvable, the handler shows this localized alert instead of a
		// share dialog.
		assertEquals("javascript:AlertMessageView.message(i18n.gettext('error facebookDialog'))", page(activity));

		// Facebook's app, on an emulator with a debug build
		ShadowBuild.setBrand("generic");
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage("com.facebook.katana").addCategory(Intent.CATEGORY_DEFAULT), app);
		handler.showFacebookDialogShareLink();
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result carries the request's call id; through onActivityResult and
		// UiLifecycleHelper, that pending call must then be removed from PendingCallStore.
		shadowOf(activity).receiveResult(share, MainActivity.RESULT_OK, new Intent(share));
		assertNull(PendingCallStore.getInstance().getPendingCallById(NativeProtocol.getCallIdFromIntent(share)));
	}
}
