/*
 * Defines a Binder callback through which widget weather results reach another process: forecasts,
 * current conditions, air data, and onUpdateDone, which carries no arguments. The stub's
 * asInterface wraps a received binder in a proxy. Each proxy method writes the descriptor token
 * and its arguments, sends its own transaction code and blocks for the reply. If the remote
 * reports the code as unhandled, the call falls back to sDefaultImpl. The receiver must read each
 * transaction in the same field order and map codes 1 to 4 to the same methods.
 */
package app.weather.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.CityDetail;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;

import java.util.List;

public interface WidgetWeatherListener extends IInterface {
    //Local-side IPC implementation stub class.
    public static abstract class WidgetWeatherListenerStub extends Binder implements WidgetWeatherListener
    {
        /**
         * Each method sends a fixed code regardless of declaration order: onAirUpdated 1,
         * onConditionUpdated 2, onForecastUpdated 3 and onUpdateDone 4.
         */
        private static class WidgetWeatherListenerProxy implements WidgetWeatherListener {
            private IBinder mRemote;

            WidgetWeatherListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAirUpdated(int code, CityDetail detail, Air air)
                    throws RemoteException {
                // Obtained from the pool and given back in finally; a parcel must not be used
                // after recycle.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.weathercenter.IWidgetWeatherListener");
                    _data.writeInt(code);
                    // Each nullable object is preceded by a presence int: 1 and then its fields,
                    // or 0 alone. With both detail and air set, the parcel holds token, code, 1,
                    // detail, 1, air.
                    if ((detail != null)) {
                        _data.writeInt(1);
                        detail.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    if ((air != null)) {
                        _data.writeInt(1);
                        air.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call; false from transact means the remote did
                    // not handle code 1.
                    boolean _status = mRemote.transact(1, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAirUpdated(code, detail, air);
                        return;
                    }
                    // Surfaces here any exception the remote wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onForecastUpdated(int errCode, CityDetail cityDetail, List<Forecast> forecastList)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.weathercenter.IWidgetWeatherListener");
                    // errCode goes right after the token, as in the other result methods.
                    _data.writeInt(errCode);
                    if ((cityDetail!=null)) {
                        _data.writeInt(1);
                        cityDetail.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // The list goes last, after the detail flag and fields. writeTypedList writes
                    // a null list as length -1, which the reader can turn back into null.
                    _data.writeTypedList(forecastList);
                    boolean _status = mRemote.transact(3, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onForecastUpdated(errCode, cityDetail, forecastList);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConditionUpdated(int errCode, CityDetail cityDetail, Condition condition)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.weathercenter.IWidgetWeatherListener");
                    _data.writeInt(errCode);
                    if ((cityDetail != null)) {
                        _data.writeInt(1);
                        cityDetail.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Uses the same presence marker as the detail, so a null condition leaves the
                    // parcel ending with token, code, 1, detail, 0.
                    if ((condition != null)) {
                        _data.writeInt(1);
                        condition.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(2, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onConditionUpdated(errCode, cityDetail,condition);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUpdateDone() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.weathercenter.IWidgetWeatherListener");
                    // Carries only the token, so the receiver reads nothing after enforceInterface
                    // for code 4.
                    boolean _status = mRemote.transact(4, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onUpdateDone();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so it is shared by all proxies of this interface; null unless assigned.
             */
            public static WidgetWeatherListener sDefaultImpl;
        }

        /**
         * Cast an IBinder object into an WidgetWeatherListener interface,
         * generating a proxy if needed.
         * */
        public static WidgetWeatherListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder registered under this descriptor is returned directly.
            // Otherwise a new proxy is created, even for a binder that was wrapped before.
            IInterface iin = obj.queryLocalInterface("com.lenovo.weathercenter.IWidgetWeatherListener");
            if (((iin) != null) && (iin instanceof WidgetWeatherListener)) {
                return ((WidgetWeatherListener)iin);
            }
            return new WidgetWeatherListenerProxy(obj);
        }

        public static WidgetWeatherListener getDefaultImpl() {
            return WidgetWeatherListenerProxy.sDefaultImpl;
        }
    }

    void onForecastUpdated(int code, CityDetail detail, List<Forecast> forecasts) throws RemoteException;

    void onConditionUpdated(int code, CityDetail detail, Condition condition) throws RemoteException;

    void onAirUpdated(int code, CityDetail detail, Air air) throws RemoteException;

    void onUpdateDone() throws RemoteException;
}
