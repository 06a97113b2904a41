/*
 * Bound service that creates a WidgetWeatherImpl in onCreate and returns it from every onBind.
 * onUnbind logs and returns the superclass result, and onDestroy hands this service to the
 * binder's release.
 */
package com.lenovo.weathercenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.DataLog;
import app.weather.ipc.WidgetWeatherImpl;

public class WidgetDataService extends Service {

	private WidgetWeatherImpl widgetBinder = null;

	@Override
	public IBinder onBind(Intent intent) {
		return widgetBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DataLog.logDataWarnAlt("WidgetDataService onCreate()........");
		widgetBinder = new WidgetWeatherImpl(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DataLog.logDataDebug("WidgetDataService onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		DataLog.logDataWarnAlt("WidgetDataService onDestroy()........");
		// The binder releases the widget manager with this service before super.onDestroy runs.
		if (widgetBinder != null)
			widgetBinder.release(this);
		super.onDestroy();
	}
}
