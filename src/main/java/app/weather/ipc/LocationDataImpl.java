/*
 * Implements the location service stub by forwarding each remote request to the LocationManagerApi
 * instance obtained from getInstance in the constructor.
 */
package app.weather.ipc;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import app.log.DataLog;
import app.weather.api.LocationManagerApi;

public class LocationDataImpl extends LocationData.LocationDataStub{

    private final LocationManagerApi locationManager;
    /**
     * Static, so it is shared by all instances; this class only ever sets it to true, in
     * getCurrentLocation.
     */
    public static boolean locationRequested = false;

    public LocationDataImpl(Context context) {
        locationManager = LocationManagerApi.getInstance(context);
    }

    @Override
    public void registerListener(LocationDataListener listener) throws RemoteException {
        locationManager.addCallback(listener);
    }

    @Override
    public void unregisterListener(LocationDataListener listener) throws RemoteException {
        locationManager.removeCallback(listener);
    }

    @Override
    public void getCurrentLocation() throws RemoteException {
        Log.i("w-location", "getCurrentLocation>>>");
        locationRequested = true;
        locationManager.startLocating();
    }

    @Override
    public void setCurrentLocation(double latitude, double longitude) throws RemoteException {
        DataLog.logDataInfo("set current location");
        // Longitude is passed before latitude here, the reverse of this method's parameter order.
        locationManager.locateByCoordinates(longitude, latitude);
    }

    @Override
    public void searchCity(String keywords, CitySearchListener listener) throws RemoteException {
        try {
            // The search runs only for a non-null listener whose binder is alive and answers a
            // ping. Otherwise the request is dropped and no result is delivered. Exceptions from
            // the search are logged instead of being sent back to the caller.
            if (listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                locationManager.searchCityByString(keywords, listener);
            }
        } catch (Exception e) {
            DataLog.discardLog("searchCity: Exception: " + e);
            e.printStackTrace();
        }
    }

    public void release() {
        if (locationManager != null) {
            locationManager.onDestroy();
        }
    }
}
