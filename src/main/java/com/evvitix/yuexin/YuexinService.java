/*
 * Android service whose start rebuilds the XMPP session through the YuexinControl singleton. It
 * hands over the application context, closes any open connection, connects again and then checks
 * the credentials saved in the default shared preferences. Binding returns a binder that gives the
 * service instance back to the client.
 */
package com.evvitix.yuexin;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class YuexinService extends Service {
    private static final String TAG = "YuexinService";
    private final YuexinIBinder myIBinder = new YuexinIBinder();

    public IBinder onBind(Intent intent) {
        Log.d(TAG, "ONBIND()");
        return myIBinder;
    }

    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "ONUNBIND()");
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart()");       
        // Each start runs the full reconnect again, so starting the service a second time resets
        // the session.
        login();
    }

    public class YuexinIBinder extends Binder {
        public Service getService() {
            return YuexinService.this;
        }
    }
    
    public void login(){
    	Log.v(TAG, "login");
    	YuexinControl control = YuexinControl.getInstance();
    	control.setContext(getApplicationContext());
    	// Runs before connect because connect swaps in a new connection object and would leave the
    	// old one open.
    	control.disconnect();
    	control.connect();
    	SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
    	// Missing preferences fall back to empty strings, which login reports as
    	// USERNAME_OR_PASSWORD_IS_NULL when connected; the returned status is not used here.
    	String username = settings.getString("account_username", "");
		String pwd = settings.getString("account_password", "");
		control.login(username, pwd);
    	
    }
}
