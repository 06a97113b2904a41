/*
 * Bound service that builds a TravelDataImpl in onCreate and returns that one binder from every
 * onBind; onDestroy only logs and releases nothing.
 */
package com.lenovo.weathercenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.DataLog;

public class TravelDataService extends Service {

	private ITravelData.TravelDataStub travelBinder = null;

	@Override
	public IBinder onBind(Intent intent) {
		return travelBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DataLog.logDataDebug("TravelDataService  onCreate()");
		travelBinder = new TravelDataImpl(this);
	}

	@Override
	public void onDestroy() {
		DataLog.logDataDebug("TravelDataService  onDestroy()");
		super.onDestroy();
	}

}
