/*
 * Callback binder interface for travel results that declares no calls of its own. Its stub only
 * turns a received binder into an ITravelListener: null stays null, a binder living in this
 * process is returned as its local object, and any other binder is wrapped in a proxy that just
 * keeps the remote reference.
 */
package com.lenovo.weathercenter;

public interface ITravelListener extends android.os.IInterface {
	abstract static class TravelListenerStub extends android.os.Binder implements com.lenovo.weathercenter.ITravelListener {
		public static com.lenovo.weathercenter.ITravelListener asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface("com.lenovo.weathercenter.ITravelListener");
			if (((iin != null) && (iin instanceof com.lenovo.weathercenter.ITravelListener))) {
				return ((com.lenovo.weathercenter.ITravelListener) iin);
			}
			// The proxy implements only asBinder, so it can be handed on but has no calls to make.
			return new TravelListenerProxy(obj);
		}

		private static class TravelListenerProxy implements com.lenovo.weathercenter.ITravelListener {
			private android.os.IBinder mRemote;

			TravelListenerProxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}
		}

	}
}
