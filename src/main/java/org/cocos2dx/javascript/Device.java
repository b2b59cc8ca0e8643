/*
 * Static device helpers for the game: a network check, a device identifier and a vibration, each
 * reaching system services through the current Cocos2dx activity. When no Android ID is available,
 * the identifier falls back to a UUID that is generated once per class load.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Device {
	/**
	 * Created when the class loads, so repeated fallbacks in one process return the same value
	 * while a new process gets a new one.
	 */
	private static final String RANDOM_ID = UUID.randomUUID().toString();

	public static boolean isConnected() {
		Activity context = Cocos2dxHelper.getActivity();
		if (context != null){
			try {
				ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conMgr != null){
					NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
					return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
				}
			} catch (Exception e) {
			}
		}
		// Reached when there is no activity, no connectivity service or an exception, so an
		// unknown state counts as connected.
		return true;
    }
	
	public static String getDeviceId() {
    	Activity context = Cocos2dxHelper.getActivity();
    	String deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		if (deviceId == null || deviceId.isEmpty())
			deviceId = RANDOM_ID;
		
    	return deviceId;
    }
	
    public static void playVibration() {
    	Activity context = Cocos2dxHelper.getActivity();
    	if (context != null){
			try {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null && v.hasVibrator()) {
					// Vibrates for 600 milliseconds; devices without a vibrator are skipped
					// silently.
					v.vibrate(600);
				}
			} catch (Exception e) {
				Log.e("VibratorError", e.getMessage());
			}
    	}
	}
}
