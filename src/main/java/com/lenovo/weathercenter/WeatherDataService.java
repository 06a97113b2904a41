/*
 * Bound service that creates a WeatherDataImpl, an IWeather stub, in onCreate and returns that
 * single binder from every onBind, logging each bind. onDestroy only logs.
 */
package com.lenovo.weathercenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.DataLog;

public class WeatherDataService extends Service {

	private IWeather.WeatherStub weatherBinder = null;

	@Override
	public IBinder onBind(Intent intent) {
		DataLog.logDataDebug("WeatherDataService onBind()");
		return weatherBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DataLog.logDataDebug("WeatherDataService onCreate()");

		weatherBinder = new WeatherDataImpl(this);
	}

	@Override
	public void onDestroy() {
		DataLog.logDataDebug("WeatherDataService onDestroy()");
		super.onDestroy();
	}

}
