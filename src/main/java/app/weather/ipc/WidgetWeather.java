/*
 * Defines the receiving side of a Binder interface for widgets keyed by an id string. Through it a
 * caller sets a widget's default city, removes a widget, and adds or removes a listener for its
 * weather updates. For every code, the stub's onTransact checks the descriptor token and reads the
 * widget id first. It then reads any further argument and calls the matching abstract method.
 */
package app.weather.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.weathercenter.entity.CityDetail;

public interface WidgetWeather extends IInterface {
    //Local-side IPC implementation stub class.
    public static abstract class WidgetWeatherStub extends Binder implements WidgetWeather
    {
        /** Construct the stub at attach it to the interface*/
        public WidgetWeatherStub() {
            this.attachInterface(this, "com.lenovo.weathercenter.IWidgetWeather");
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.lenovo.weathercenter.IWidgetWeather");
                    return true;
                }
                // Code numbers must match the sender's: 1 sets the default city, 2 deletes, 3
                // unregisters and 4 registers, an order that differs from the method declarations.
                case 1: {
                    data.enforceInterface("com.lenovo.weathercenter.IWidgetWeather");
                    String widgetId = data.readString();
                    CityDetail cityDetail;
                    // A leading int says whether a CityDetail follows: 0 gives null and any other
                    // value reads one. A sender writing either 1 and then the detail, or 0 alone,
                    // fits this check.
                    if ((0 != data.readInt())) {
                        cityDetail = CityDetail.CREATOR.createFromParcel(data);
                    }
                    else {
                        cityDetail = null;
                    }
                    this.setDefaultCity(widgetId, cityDetail);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.lenovo.weathercenter.IWidgetWeather");
                    String widgetId = data.readString();
                    this.deleteWidget(widgetId);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.lenovo.weathercenter.IWidgetWeather");
                    String widgetId = data.readString();
                    // A null binder gives a null listener. A remote binder is wrapped in a new
                    // proxy on each call, so codes 3 and 4 never hand over the same listener
                    // object.
                    WidgetWeatherListener widgetWeatherListener = WidgetWeatherListener.WidgetWeatherListenerStub.asInterface(data.readStrongBinder());
                    this.unregisterWidgetListener(widgetId, widgetWeatherListener);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.lenovo.weathercenter.IWidgetWeather");
                    String widgetId = data.readString();
                    WidgetWeatherListener widgetWeatherListener = WidgetWeatherListener.WidgetWeatherListenerStub.asInterface(data.readStrongBinder());
                    this.registerWidgetListener(widgetId, widgetWeatherListener);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void setDefaultCity(String widgetId, CityDetail cityDetail) throws RemoteException;

    void deleteWidget(String widgetId) throws RemoteException;

    void registerWidgetListener(String widgetId, WidgetWeatherListener listener) throws RemoteException;

    void unregisterWidgetListener(String widgetId, WidgetWeatherListener listener) throws RemoteException;
}
