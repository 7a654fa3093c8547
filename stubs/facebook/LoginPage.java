// Stand-in for Facebook's login page (a sign-in service), with the host's part: it starts the LoginActivity the
// Session asked for, answers its web dialog with a token for the user, or cancels, and hands the result back.
package facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LoginPage {

	private static int tokens;

	// Log the user in, from the activity whose Session asked; a null user cancels
	public static void answer(Activity activity, String user) throws Exception {
		shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		ActivityController<? extends Activity> login = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent);
		shadowOf(login.get()).setCallingPackage(activity.getPackageName());
		login.setup();

		// The login dialog's page
		WebView page = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			page = page != null ? page : find(dialog.getWindow().getDecorView());
		}
		String redirect = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("redirect_uri");
		String token = "token" + (++tokens);
		if (user != null) {
			GraphApi.users.put(token, user);
		}
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, user == null ? "fbconnect://cancel" : redirect + "#access_token=" + token + "&expires_in=3600");

		// The host hands the result back
		shadowOf(activity).receiveResult(request.intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView find(View view) {
		WebView found = view instanceof WebView ? (WebView) view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = find(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}
}
