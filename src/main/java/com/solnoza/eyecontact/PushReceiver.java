/*
 * Handles two kinds of broadcast. A C2DM REGISTRATION stores its registration id in MainActivity's
 * private preferences. Any other action is treated as a push message: its extras become one JSON
 * object, which goes to the running activity's JSHandler together with that activity's active
 * flag. When no activity is running, messages are dropped.
 */
package com.solnoza.eyecontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Registration: store the id
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String id = intent.getStringExtra(MainActivity.REGISTRATION_ID);
			if (id != null) {
				// commit writes synchronously, so getRegistrationId sees the id as soon as this
				// returns.
				context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit().putString(MainActivity.REGISTRATION_ID, id).commit();
			}

		// Message: its extras, as one JSON object, to the running page
		} else if (MainActivity.running != null) {
			Bundle extras = intent.getExtras();
			Map<String, Object> data = new HashMap<>();
			for (String key : extras.keySet()) {
				data.put(key, extras.get(key));
			}
			MainActivity.running.jsHandler.sendPushNotification(new JSONObject(data).toString(), MainActivity.running.active);
		}
	}
}
