/*
 * Server side of ITravelData: after the stub unmarshals a loadTraffic request, this class logs the
 * two cities and forwards every argument to the TravelManagerApi instance it got in the
 * constructor.
 */
package com.lenovo.weathercenter;

import android.content.Context;
import android.os.RemoteException;

import app.log.DataLog;
import app.weather.api.TravelManagerApi;

public class TravelDataImpl extends ITravelData.TravelDataStub {
    private TravelManagerApi travelProvider;

    public TravelDataImpl(Context context){
        DataLog.logDataDebug("TravelDataImpl()......");
        travelProvider = TravelManagerApi.getInstance(context);
    }

    @Override
    public void loadTraffic(int type, String departureCity, String arrivalCity, int pageIndex, int pageSize, ITravelListener listener) throws RemoteException {
        DataLog.logDataDebug("TravelDataImpl()......loadTraffic, departureCity:"+departureCity+","+arrivalCity);
        // The listener is handed on unchanged, and the binder reply stays empty, so any results
        // reach the caller only through that listener.
        travelProvider.scheduleCityQuery(type,  departureCity, arrivalCity,pageIndex,pageSize, listener);
    }

}
