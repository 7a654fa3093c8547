package com.solnoza.eyecontact;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

public class JSHandler {

	// Parent Activity for callbacks
	private MainActivity mainActivity;

	// Enable Log
	private String TAG = "JSHandler";
	
	// Construct
	public JSHandler(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	// ________________________________________ FACEBOOK ________________________________________ 
	
	/*
	 * Refresh the information from facebook
	 */
	@JavascriptInterface
	public void refreshFacebookState() {
		
		// Log
		Log.v(TAG, "refreshFacebookState");
		
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			Log.v(TAG, "sendJSFacebookConnected");
			sendToJS("App.NativeCallback.sendJSFacebookConnected()");
		} else {
			Log.v(TAG, "sendJSFacebookDisonnected");
			sendToJS("App.NativeCallback.sendJSFacebookDisonnected()");
		}
		
		
	}
	
	/*
	 * Connect to Facebook
	 * Open the user interface to connect to facebook
	 */
	@JavascriptInterface
	public void connectFacebook() {
		
		// Log
		Log.v(TAG, "connectFacebook");
		
		// if not logged
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
			
			Session session = new Session(mainActivity);
			Session.setActiveSession(session);
			
			Session.OpenRequest request = new Session.OpenRequest(mainActivity);
			
			request.setPermissions(mainActivity.getResources().getStringArray(R.array.facebook_permissions));
			request.setCallback(new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						
						// Alert
						sendToJS("App.NativeCallback.sendJSFacebookConnected()");
					}
				}
			});
			
			session.openForRead(request);
		
		}
	
	}
	
	/*
	 * Disconnect from FaceBook
	 */
	@JavascriptInterface
	public void disconnectFacebook() {
		
		// Log
		Log.v(TAG, "disconnectFacebook");
		
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			Session.getActiveSession().closeAndClearTokenInformation();
			sendToJS("App.NativeCallback.sendJSFacebookDisonnected()");
		}
	
	}
	
	/*
	 * Get Facebook Data
	 */
	@JavascriptInterface
	public void getFacebookData() {
		Log.v(TAG, "getFacebookData");
		
		Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {  
			  
			@Override
			public void onCompleted(final GraphUser user, final Response response) {  // On récupère ce dont on a besoin dans le GraphUser user
				if (user != null && response.getError() == null) {
					
					sendToJS("App.NativeCallback.setFacebookData('" + Session.getActiveSession().getAccessToken() + "'," + user.getInnerJSONObject() + ",'" + mainActivity.getRegistrationId() + "')");
				}
			}  
		}).executeAsync(); 
	}

	/*
	 * Get Facebook Albums
	 */
	@JavascriptInterface
	public void getFacebookDataAlbums() {
		Log.v(TAG, "getFacebookDataAlbums");

		// Make an API call to "me/albums" for all the albums of the user.
		Request request = new Request(
			Session.getActiveSession(), 
		    "me/albums", 
		    null, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.setFacebookDataAlbums("+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();
	}

	/*
	 * Get Facebook Photos by AlbumId
	 */
	@JavascriptInterface
	public void getFacebookDataPhotos(final String albumID) {
		Log.v(TAG, "getFacebookDataPhotos");

		// Make an API call to "<albumID>/photos" for all the photos of the album.
		Request request = new Request(
			Session.getActiveSession(), 
		    albumID+"/photos", 
		    null, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.setFacebookDataPhotos("+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();
	}

	/*
	 * Get Facebook Events
	 */
	@JavascriptInterface
	public void getFacebookDataEvents() {
		Log.v(TAG, "getFacebookDataEvents");
		
		Bundle params = new Bundle();
		params.putString("fields", "id,cover,start_time,name,location");
		
		// Make an API call to "me/events" for the events of the user.
		Request request = new Request(
			Session.getActiveSession(), 
		    "me/events", 
		    params, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.setFacebookDataEvents("+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();
	}

	/*
	 * Get Not Replied Events
	 */
	@JavascriptInterface
	public void getFacebookDataEventsNotReplied() {
		Log.v(TAG, "getFacebookDataEventsNotReplied");

		Bundle params = new Bundle();
		params.putString("fields", "id,cover,start_time,name,location");
		
		Request request = new Request(
			Session.getActiveSession(), 
		    "me/events/not_replied", 
		    params, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.setFacebookDataEventsNotReplied("+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();
	}

	/*
	 * Get Facebook Event Infos by eventID
	 */
	@JavascriptInterface
	public void getFacebookDataEventInfos(final String eventID) {
		Log.v(TAG, "getFacebookDataEventInfos");

		// Make an API call to "<eventID>" for the event details.
		Request request = new Request(
			Session.getActiveSession(), 
		    eventID, 
		    null, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.setFacebookDataEventInfos("+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();		
	}

	/*
	 * Get Facebook Event Attending by eventID 
	 */
	@JavascriptInterface
	public void getFacebookDataEventAttending(final String eventID) {
		Log.v(TAG, "getFacebookDataEventAttending");

		// Make an API call to "<eventID>/attending" for the attendees of the event.
		Request request = new Request(
			Session.getActiveSession(), 
		    eventID + "/attending", 
		    null, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.setFacebookDataEventAttending('"+ eventID +"', "+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();
	}

	/*
	 * Get Friend infos by FriendID
	 */
	@JavascriptInterface
	public void getFacebookDataFriend(final String friendID) {
		Log.v(TAG, "getFacebookDataFriend");

		// Make an API call to "<friendID>" for the friend's details.
		Request request = new Request(
			Session.getActiveSession(), 
		    friendID, 
		    null, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.sendJSFacebookDataFriend("+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();
	}
	
	/*
	 * Get the Friend List
	 */
	@JavascriptInterface
	public void getFacebookDataFriendsList() {
		Log.v(TAG, "getFacebookDataFriendsList");
		
		Bundle params = new Bundle();
		params.putString("fields", "id,first_name,last_name,gender");

		// Make an API call to "me/friends" for the friends of the user.
		Request request = new Request(
			Session.getActiveSession(), 
		    "me/friends", 
		    params, 
		    HttpMethod.GET, 
		    new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		        	if (response.getError() == null) {
		                // Get data
		        		GraphObject object = response.getGraphObject();
		        		
		                sendToJS("App.NativeCallback.setFacebookDataFriendsList("+ object.getInnerJSONObject() +")");
		        	}
		        }
		    }
		);
		request.executeAsync();
	}
	

	
	/*
	 * Show Dialog for posting Link
	 */ 
	@JavascriptInterface
	public void showFacebookDialogShareLink() {
		Log.v(TAG, "showFacebookDialogShareLink");

		// Create the builder
        try {
		    
        	// Get shared link
        	String link = mainActivity.getString(R.string.share_dialog_link);
        	
        	// Create Builder
        	FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(mainActivity)
	        .setLink(link);
        	
        	// Build the Dialog 
		    FacebookDialog shareDialog = builder.build();
		    
		    // Present the dialog and track its pending call
		    mainActivity.uiHelper.trackPendingDialogCall(shareDialog.present());
		} catch (FacebookException e) {
			Log.e(TAG, "Facebook Exception");
			
			// Alert the user about the error
			sendToJS("AlertMessageView.message(i18n.gettext('error facebookDialog'))");
		}	    
         
		
	}
	
	// ________________________________________ LOG ________________________________________ 

	/*
	 * for Debug
	 */
	@JavascriptInterface
	public void log(String str) {
	    Log.v("JavaScriptLogger", str);
	}
	
	// ________________________________________ APPLICATION ________________________________________ 

	/*
	 * Close App
	 */
	@JavascriptInterface
	public void closeApplication() {
		Log.v(TAG, "closeApplication");
		mainActivity.finish();
	}
	
	/*
	 * Send PushNotification information to the JS engine
	 */
	public void sendPushNotification(String data, Boolean stateActive) {
		String infoActive = "";
		
		if (stateActive) {
			infoActive = "active";
		}
		
		sendToJS("App.NativeCallback.pushNotification("+data+", '"+ infoActive +"')");
	}
	
	/*
	 * Tell the JS router to go back
	 */
	public void goBack() {
		sendToJS("App.router.goBack('device')");
	}
	
	// ________________________________________ INTERNAL FUNCTION ________________________________________ 
	
	/*
	 * Send String to the JavaScript engine
	 */	
	private void sendToJS(final String javascriptString) {

		// To run from UI thread
		mainActivity.getWebView().post(new Runnable() {
            @Override
            public void run() {
        		mainActivity.getWebView().loadUrl("javascript:" + javascriptString);
            }
		});

	}
}
