/*
 * Defines the receiving side of a Binder interface through which another process drives location
 * work. That work covers registering and removing update listeners, requesting the current
 * location, supplying coordinates and searching cities by keyword. The stub's onTransact checks
 * the descriptor token for each code, unpacks that transaction's arguments in a fixed order and
 * calls the matching abstract method, which a subclass implements.
 */
package app.weather.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocationData extends IInterface {
    //Local-side IPC implementation stub class.
    public static abstract class LocationDataStub extends Binder implements LocationData
    {
        /** Construct the stub at attach it to the interface*/
        public LocationDataStub() {
            this.attachInterface(this, "com.lenovo.weathercenter.ILocationData");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.lenovo.weathercenter.ILocationData");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.lenovo.weathercenter.ILocationData");
                    // readStrongBinder yields the caller's listener binder. asInterface wraps it
                    // in a proxy, or returns null for a null binder, so registerListener may
                    // receive null.
                    LocationDataListener locationDataListener = LocationDataListener.LocationDataListenerStub.asInterface(data.readStrongBinder());
                    this.registerListener(locationDataListener);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.lenovo.weathercenter.ILocationData");
                    // For a remote binder asInterface builds a new proxy on each call, so this
                    // listener is a different object from the one given to registerListener; only
                    // their asBinder() values can match.
                    LocationDataListener locationDataListener = LocationDataListener.LocationDataListenerStub.asInterface(data.readStrongBinder());
                    this.unregisterListener(locationDataListener);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.lenovo.weathercenter.ILocationData");
                    this.getCurrentLocation();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.lenovo.weathercenter.ILocationData");
                    // Latitude is read before longitude, so the sender must write the two doubles
                    // in that order.
                    double latitude = data.readDouble();
                    double longitude = data.readDouble();
                    this.setCurrentLocation(latitude, longitude);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.lenovo.weathercenter.ILocationData");
                    // The keywords string comes before the listener binder in the parcel; reading
                    // them in the other order would misread both.
                    String keywords = data.readString();
                    CitySearchListener citySearchListener = CitySearchListener.CitySearchListenerStub.asInterface(data.readStrongBinder());
                    this.searchCity(keywords, citySearchListener);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 to 5 and the descriptor query go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void registerListener(LocationDataListener listener) throws RemoteException;

    void unregisterListener(LocationDataListener listener) throws RemoteException;

    void getCurrentLocation() throws RemoteException;

    void setCurrentLocation(double latitude, double longitude) throws RemoteException;

    void searchCity(String keywords, CitySearchListener listener) throws RemoteException;
}
