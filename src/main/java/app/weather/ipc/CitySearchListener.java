/*
 * Defines a Binder callback that carries a city search result (an error code, the keywords and a
 * list of CityDetail) from one process to another. A caller holding a remote binder gets a proxy
 * from asInterface. The proxy's onSearchResult writes the descriptor token and those fields into a
 * Parcel and sends transaction 1. The receiving side's stub reads them back in the same order and
 * calls the concrete onSearchResult.
 */
package app.weather.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.weathercenter.entity.CityDetail;

import java.util.List;

public interface CitySearchListener extends IInterface {
    //Local-side IPC implementation stub class.
    public static abstract class CitySearchListenerStub extends Binder implements CitySearchListener
    {
        /** Construct the stub at attach it to the interface*/
        public CitySearchListenerStub() {
            // Registering the descriptor lets queryLocalInterface hand this object back to callers
            // in the same process, so asInterface returns it without building a proxy.
            this.attachInterface(this, "com.lenovo.weathercenter.ICitySearchListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads transaction code 1 in the order the proxy writes it: token, errCode, keyWords and
         * the list, which comes back null when a null list was sent.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.lenovo.weathercenter.ICitySearchListener");
                    return true;
                }
                case 1: {
                    // Throws SecurityException when the token written by the proxy does not match,
                    // before any field is read.
                    data.enforceInterface("com.lenovo.weathercenter.ICitySearchListener");
                    int errCode = data.readInt();
                    String keyWords = data.readString();
                    List<CityDetail> cityDetails = data.createTypedArrayList(CityDetail.CREATOR);
                    this.onSearchResult(errCode, keyWords, cityDetails);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 and the descriptor query get Binder's default handling, which the
            // proxy sees as a false return from transact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class CitySearchListenerProxy implements CitySearchListener {
            private IBinder mRemote;

            CitySearchListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }


            @Override
            public void onSearchResult(int errCode, String keyWords, List<CityDetail> cityDetails)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.weathercenter.ICitySearchListener");
                    _data.writeInt(errCode);
                    _data.writeString(keyWords);
                    _data.writeTypedList(cityDetails);
                    // Flags 0 makes the call block until the remote onTransact returns. A false
                    // result means code 1 went unhandled, and the call then goes to sDefaultImpl
                    // if one is set.
                    boolean _status = mRemote.transact(1, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSearchResult(errCode, keyWords, cityDetails);
                        return;
                    }
                    // Rethrows here any exception the remote recorded in the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even if transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so it is shared by every proxy of this interface; null unless assigned.
             */
            public static CitySearchListener sDefaultImpl;
        }

        /**
         * Cast an IBinder object into an CitySearchListener interface,
         * generating a proxy if needed.
         * */
        public static CitySearchListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.lenovo.weathercenter.ICitySearchListener");
            if (((iin) != null) && (iin instanceof CitySearchListener)) {
                return ((CitySearchListener)iin);
            }
            return new CitySearchListenerProxy(obj);
        }

        public static CitySearchListener getDefaultImpl() {
            return CitySearchListenerProxy.sDefaultImpl;
        }
    }

    void onSearchResult(int errCode, String keywords, List<CityDetail> cityDetailList) throws RemoteException;
}
