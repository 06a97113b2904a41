/*
 * Defines a one-method Binder callback that sends a city detail update, with an int code, to
 * another process. The stub's asInterface turns a received binder into a proxy. The proxy's
 * onDetailUpdated writes the token, the code and an optional CityDetail, then sends transaction 1
 * and waits for the reply.
 */
package app.weather.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.weathercenter.entity.CityDetail;

public interface LocationDataListener extends IInterface {
    //Local-side IPC implementation stub class.
    public static abstract class LocationDataListenerStub extends Binder implements LocationDataListener
    {
        private static class LocationDataListenerProxy implements LocationDataListener {
            private IBinder mRemote;

            LocationDataListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDetailUpdated(int code, CityDetail detail) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.weathercenter.ILocationDataListener");
                    _data.writeInt(code);
                    // A leading int marks presence: 1 followed by the detail's fields, or 0 alone
                    // for null, so the receiver knows whether a CityDetail follows.
                    if ((detail != null)) {
                        _data.writeInt(1);
                        detail.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(1, _data,
                            _reply, 0);
                    // When the remote does not handle code 1 and sDefaultImpl is set, the update
                    // goes to that local object instead.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDetailUpdated(code, detail);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    // Both parcels are recycled in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public static LocationDataListener sDefaultImpl;
        }

        /**
         * Cast an IBinder object into an LocationDataListener interface,
         * generating a proxy if needed.
         * */
        public static LocationDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process that registered this descriptor is returned as is; any
            // other binder is wrapped in a new proxy.
            IInterface iin = obj.queryLocalInterface("com.lenovo.weathercenter.ILocationDataListener");
            if (((iin) != null) && (iin instanceof LocationDataListener)) {
                return ((LocationDataListener)iin);
            }
            return new LocationDataListenerProxy(obj);
        }

        public static LocationDataListener getDefaultImpl() {
            return LocationDataListenerProxy.sDefaultImpl;
        }
    }

    void onDetailUpdated(int code, CityDetail detail) throws RemoteException;
}
