/*
 * Binder interface with a single call, loadTraffic. Its stub unmarshals a request and calls the
 * subclass's loadTraffic, then replies with no result, so any results have to reach the caller
 * through the listener binder.
 */
package com.lenovo.weathercenter;

public interface ITravelData extends android.os.IInterface {
	public static abstract class TravelDataStub extends android.os.Binder implements com.lenovo.weathercenter.ITravelData {

		/**
		 * attachInterface lets queryLocalInterface return this object directly to callers in the
		 * same process.
		 */
		public TravelDataStub() {
			this.attachInterface(this,"com.lenovo.weathercenter.ITravelData");
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {

			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.lenovo.weathercenter.ITravelData");
				return true;

			// Fields are read as type, departure city, arrival city, page index, page size and
			// listener binder; the caller must write them in that order. A null binder gives a
			// null listener.
			case TRANSACTION_loadTraffic:
				data.enforceInterface("com.lenovo.weathercenter.ITravelData");
				int type = data.readInt();
				String departureCity = data.readString();
				String arrivalCity = data.readString();
				int pageIndex = data.readInt();
				int pageSize = data.readInt();
				ITravelListener listener = ITravelListener.TravelListenerStub
						.asInterface(data.readStrongBinder());
				this.loadTraffic(type, departureCity, arrivalCity, pageIndex, pageSize, listener);
				reply.writeNoException();
				return true;
			}

			// Codes this switch does not handle fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

	public void loadTraffic(int type, String departureCity, String arrivalCity, int pageIndex, int pageSize,ITravelListener listener) throws android.os.RemoteException;

	/**
	 * The caller's transact code must equal this value, or the request falls through to the
	 * default handling.
	 */
	static final int TRANSACTION_loadTraffic = (android.os.IBinder.FIRST_CALL_TRANSACTION);

}
