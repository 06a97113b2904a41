/*
 * Sets up process-wide broadcast receivers and makes the first client-key request when the process
 * starts. onCreate stores the object in the static instance before calling
 * registerNetworkReceivers, which registers through that field and would fail with it still null.
 * The static clientKey is shared state: onCreate and the connectivity receiver both read it to
 * decide whether to call WeatherApiImpl.fetchClientKey. The screen receiver is registered last,
 * and onTerminate unregisters all three receivers.
 */
package com.lenovo.weathercenter;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.log.DataLog;
import app.weather.api.WidgetManager;
import app.weather.data.WeatherApiImpl;

/**
 * Application entry point. It publishes itself in `instance`, registers the connectivity, CTA and
 * screen receivers, and requests the client key when none is set yet.
 */
public class CenterApplication extends Application {

    /**
     * Null until onCreate runs; the connectivity receiver and registerNetworkReceivers both read
     * it, so neither works before onCreate.
     */
    public static CenterApplication instance;
    /**
     * Null means no key is held yet; only the null case lets onCreate and the connectivity
     * receiver request one.
     */
    public static String clientKey = null;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver ctaReceiver;

    /**
     * Registered in onCreate for screen on and off only; any other action is logged and ignored.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DataLog.logDataInfo("action:" + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                sendZuiBroadcast(context, "com.zui.weather.action.ACTION_SCREEN_ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                sendZuiBroadcast(context, "com.zui.weather.action.ACTION_SCREEN_OFF");
            }
        }

        // setPackage limits delivery of the relayed broadcast to receivers inside that one
        // package.
        private void sendZuiBroadcast(Context context, String action) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage("com.zui.weather");
            context.sendBroadcast(intent);
        }
    };

    /**
     * Reads this package's PackageInfo with flags 0 and writes its version code and name to both
     * DataLog and logcat. Any exception, such as a missing package entry, is swallowed so that
     * onCreate always goes on.
     */
    private void logAppVersion() {
        String versionName = null;
        int versionCode = 0;
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                    DataLog.discardLog("weathrer App versionCode:[" + versionCode + "]");
                    DataLog.discardLog("weathrer App versionName:[" + versionName + "]");

                    Log.d("data-center", "weathrer App versionCode:[" + versionCode + "]");
                    Log.d("data-center", "weathrer App versionName:[" + versionName + "]");
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Each receiver is built only while its field is null, so a second call reuses the same
     * objects. Registration itself runs on every call, through the static instance.
     */
    public void registerNetworkReceivers() {
        if(networkReceiver == null){
            networkReceiver =  new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("CenterApplication", "network state changed... ");

                    // A connectivity broadcast carries its NetworkInfo in the EXTRA_NETWORK_INFO
                    // extra.
                    NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                    // The same condition as in onCreate: the key is fetched on connect only while
                    // clientKey is still null and weather queries are enabled.
                    if (netInfo.isConnected() && CenterApplication.clientKey == null
                            && WidgetManager.queryWeatherEnabled(CenterApplication.instance)) {
                        Log.e("CenterApplication", "onReceive: isConnected: " + netInfo.isConnected());
                        WeatherApiImpl.fetchClientKey();
                    }
                }
            };
        }

        if(ctaReceiver == null){
            ctaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        Log.e("ZUIS-698", "onReceive: action: " + action);
                        // This action alone triggers fetchClientKey, with no clientKey or enabled
                        // check.
                        if (action.equals("com.zui.weather.CTAisTrue")) {
                            WeatherApiImpl.fetchClientKey();
                        }
                    }
                }
            };
        }

        // Both registrations share one try block: if the first throws, the CTA receiver is not
        // registered, and the error is only logged.
        try {
            IntentFilter intentFilter1 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            instance.registerReceiver(networkReceiver, intentFilter1);
            intentFilter1 = new IntentFilter("com.zui.weather.CTAisTrue");
            instance.registerReceiver(ctaReceiver, intentFilter1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CenterApplication", "registered wifi error:" + e.getMessage());

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        logAppVersion();
        // Must come before registerNetworkReceivers, which dereferences instance.
        instance = this;
        Log.e("ZUIS-698", "onCreate: " );

        registerNetworkReceivers();
        // This is the first attempt. If it happens offline, the connectivity receiver tries again
        // on the next connect for as long as clientKey stays null.
        if (CenterApplication.clientKey == null
                && WidgetManager.queryWeatherEnabled(CenterApplication.instance))
            WeatherApiImpl.fetchClientKey();

        IntentFilter mScreenOnFilter = new IntentFilter();
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(screenReceiver, mScreenOnFilter);
    }

    /**
     * Unregisters the same receiver objects that registerNetworkReceivers and onCreate registered.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(ctaReceiver);
        unregisterReceiver(screenReceiver);
    }
}
