/*
 * Bound service that creates a LocationDataImpl in onCreate and returns that same object from
 * every onBind. onDestroy calls release on it before the superclass teardown.
 */
package com.lenovo.weathercenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.DataLog;
import app.weather.ipc.LocationDataImpl;

public class LocationDataService extends Service {

	private LocationDataImpl locationBinder = null;

	@Override
	public IBinder onBind(Intent intent) {

		return locationBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DataLog.logDataDebug("LocationDataService .....onCreate()");
		locationBinder = new LocationDataImpl(this);
	}

	@Override
	public void onDestroy() {
		DataLog.logDataDebug("LocationDataService .....onDestroy()");
		if (locationBinder != null) {
			locationBinder.release();
		}
		super.onDestroy();
	}
}
