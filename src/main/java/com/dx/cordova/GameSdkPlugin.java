/*
 * Cordova plugin that forwards JavaScript calls to MainActivity: execute matches the action name,
 * ignoring case, against the CordovaFunction constants, parses the first argument as JSON text and
 * passes it with the callback to the matching handler. initialize must run first, since it sets
 * the static activity that every branch uses.
 */
package com.dx.cordova;

import android.text.TextUtils;
import android.util.Log;

import com.dx.interfaces.CordovaFunction;
import com.dx.swzg.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkPlugin extends CordovaPlugin {
	private final String Tag = "GameSdkPlugin";

	public static MainActivity mainActivity;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView view) {
		super.initialize(cordova, view);
		// The cast needs the host activity to be MainActivity.
		mainActivity = (MainActivity) cordova.getActivity();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.d(Tag, action);

		if (action.equalsIgnoreCase(CordovaFunction.COMMIT_ROLE_INFO)) {
			String sendCon = args.getString(0);
			JSONObject obj = null;
			// An empty first argument reaches the handler as a null object.
			if (!TextUtils.isEmpty(sendCon)) {
				obj = new JSONObject(sendCon);
				Log.d(Tag, "sendCon:" + obj.toString());
			}

			mainActivity.onCommitRoleInfo(obj, callbackContext);
		} else if (action.equalsIgnoreCase(CordovaFunction.PAY)) {
			String sendCon = args.getString(0);
			JSONObject obj = null;
			if (!TextUtils.isEmpty(sendCon)) {
				obj = new JSONObject(sendCon);
				Log.d(Tag, "sendCon:" + obj.toString());
			}

			mainActivity.onPay(obj, callbackContext);
		} else if (action.equalsIgnoreCase(CordovaFunction.LOGOUT)) {
			Log.d(Tag, "mainActivity.onLogout");
			// Logout ignores args and hands the handler neither arguments nor a callback.
			mainActivity.onLogout(null, null);
		}

		// True is returned for every action, matched or not.
		return true;
	}

}
