/*
 * Callback interface that carries weather results back across processes. Each callback sends an
 * int code, a city id and a payload. A single object (Air, Condition, Index) is preceded by a
 * presence int, while a list (forecast, hourly, alerts) is written as a typed list.
 * WeatherListenerProxy marshals the calls and WeatherListenerStub.onTransact unmarshals them in
 * the same order and dispatches to the implementation. When the remote transact returns false, the
 * proxy hands the call to the static default implementation, if one is set.
 */
package com.lenovo.weathercenter;

import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import java.util.List;

/**
 * Listener callback for the asynchronous methods of {@link IWeather}.
 */
public interface IWeatherListener extends android.os.IInterface {

	/**
	 * The int code is passed through untouched; neither the stub nor the proxy interprets it.
	 */
	void onForecast(int code, String cityId,
			java.util.List<Forecast> forecast) throws android.os.RemoteException;

	void onAir(int code, String cityId, Air air) throws android.os.RemoteException;

	void onCondition(int code, String cityId,
			com.lenovo.weathercenter.entity.Condition condition) throws android.os.RemoteException;

	void onHourly(int code, String cityId,
				  java.util.List<TwentyHoursCondition> hourly) throws android.os.RemoteException;
	public void onAlerts(int code, String cityId,
			List<com.lenovo.weathercenter.entity.Alert> alert) throws android.os.RemoteException;
	public void onIndex(int code, String cityId, Index index)
			throws android.os.RemoteException;
	public abstract static class WeatherListenerStub extends android.os.Binder implements IWeatherListener {

		/**
		 * Returns null for a null binder and the local object when the binder lives in this
		 * process, so that no parcel is used. Any other binder is wrapped in a
		 * WeatherListenerProxy.
		 */
		public static IWeatherListener asInterface(android.os.IBinder binder) {
			if ((binder == null)) {
				return null;
			}
			android.os.IInterface mIInterface = binder
					.queryLocalInterface("com.lenovo.weathercenter.IWeatherListener");
			if (((mIInterface != null) && (mIInterface instanceof IWeatherListener))) {
				return ((IWeatherListener) mIInterface);
			}
			return new WeatherListenerProxy(binder);
		}

		public WeatherListenerStub() {
			this.attachInterface(this, "com.lenovo.weathercenter.IWeatherListener");
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Every case checks the descriptor token with enforceInterface before reading any fields,
		 * then reads code, city id and payload in the order the proxy wrote them.
		 */
		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws android.os.RemoteException {
			java.lang.String descriptor = "com.lenovo.weathercenter.IWeatherListener";
			switch (code) {

			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_onForecast: {
				data.enforceInterface(descriptor);
				int code_onForecast = data.readInt();
				java.lang.String cityId_onForecast = data.readString();
				// createTypedArrayList reads the element count written by writeTypedList, then
				// rebuilds each element through Forecast.CREATOR.
				java.util.ArrayList<Forecast> forecasts_onForecast = data
						.createTypedArrayList(Forecast.CREATOR);
				this.onForecast(code_onForecast, cityId_onForecast, forecasts_onForecast);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onAir: {
				data.enforceInterface(descriptor);
				int code_onAir = data.readInt();
				java.lang.String cityId_onAir = data.readString();
				com.lenovo.weathercenter.entity.Air air_onAir;
				// Presence flag written by the proxy: 0 means a null Air was sent and nothing
				// follows. Any nonzero value, which the proxy writes as 1, means an Air body
				// follows. For example, onAir(0, "c", null) yields a null air here.
				if ((0 != data.readInt())) {
					air_onAir = Air.CREATOR.createFromParcel(data);
				} else {
					air_onAir = null;
				}
				this.onAir(code_onAir, cityId_onAir, air_onAir);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCondition: {
				data.enforceInterface(descriptor);
				int code_onCondition = data.readInt();
				java.lang.String cityId_onCondition = data.readString();
				com.lenovo.weathercenter.entity.Condition condition_onCondition;
				if ((0 != data.readInt())) {
					condition_onCondition = com.lenovo.weathercenter.entity.Condition.CREATOR
							.createFromParcel(data);
				} else {
					condition_onCondition = null;
				}
				this.onCondition(code_onCondition, cityId_onCondition, condition_onCondition);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onHourly: {
				data.enforceInterface(descriptor);
				int code_onHourly = data.readInt();
				java.lang.String cityId_onHourly = data.readString();
				java.util.ArrayList<TwentyHoursCondition> hourly_onHourly = data
						.createTypedArrayList(TwentyHoursCondition.CREATOR);
				this.onHourly(code_onHourly, cityId_onHourly, hourly_onHourly);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onAlerts: {
				data.enforceInterface(descriptor);
				int code_onAlerts = data.readInt();
				java.lang.String cityId_onAlerts = data.readString();
				java.util.ArrayList<Alert> alerts_onAlerts = data
						.createTypedArrayList(Alert.CREATOR);
				this.onAlerts(code_onAlerts, cityId_onAlerts, alerts_onAlerts);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onIndex: {
				data.enforceInterface(descriptor);
				int code_onIndex = data.readInt();
				java.lang.String cityId_onIndex = data.readString();
				com.lenovo.weathercenter.entity.Index index_onIndex;
				if ((0 != data.readInt())) {
					index_onIndex = Index.CREATOR.createFromParcel(data);
				} else {
					index_onIndex = null;
				}
				this.onIndex(code_onIndex, cityId_onIndex, index_onIndex);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side used when the listener binder belongs to another process. Each method writes
		 * the same fields the stub reads, in the same order, under the same transaction code.
		 */
		private static class WeatherListenerProxy implements IWeatherListener {

			/**
			 * A static fallback shared by every proxy. While it is null, a transact that returns
			 * false just goes on to readException.
			 */
			public static IWeatherListener sDefaultImpl;
			private android.os.IBinder mRemote;
			WeatherListenerProxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onAir(int code, String cityId, Air air)
					throws android.os.RemoteException {
				// Both parcels come from the shared pool, and the finally block returns them even
				// when transact or readException throws.
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lenovo.weathercenter.IWeatherListener");
					data.writeInt(code);
					data.writeString(cityId);
					if ((air != null)) {
						data.writeInt(1);
						air.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// transact returns false when the receiving side did not handle the code. Only
					// in that case, and only with a default implementation set, is the call handed
					// to that implementation and the reply left unread.
					boolean status = mRemote.transact(
							TRANSACTION_onAir, data, reply, 0);
					if (!status && getDefaultImpl() != null) {
						getDefaultImpl().onAir(code, cityId, air);
						return;
					}
					// Rethrows any exception the receiving side wrote; the stub writes the
					// no-exception marker, so on success this reads nothing else.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onCondition(int code, String cityId, Condition condition)
					throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lenovo.weathercenter.IWeatherListener");
					data.writeInt(code);
					data.writeString(cityId);
					if ((condition != null)) {
						data.writeInt(1);
						condition.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					boolean status = mRemote.transact(
							TRANSACTION_onCondition, data, reply, 0);
					if (!status && getDefaultImpl() != null) {
						getDefaultImpl().onCondition(code, cityId, condition);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onHourly(int code, String cityId,
					java.util.List<TwentyHoursCondition> hourly)
					throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lenovo.weathercenter.IWeatherListener");
					data.writeInt(code);
					data.writeString(cityId);
					// A list is written as its length followed by each element, with no presence
					// flag, matching createTypedArrayList on the stub side.
					data.writeTypedList(hourly);
					boolean status = mRemote.transact(
							TRANSACTION_onHourly, data, reply, 0);
					if (!status && getDefaultImpl() != null) {
						getDefaultImpl().onHourly(code, cityId, hourly);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}



			@Override
			public void onForecast(int code, String cityId, List<Forecast> forecasts)
					throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lenovo.weathercenter.IWeatherListener");
					data.writeInt(code);
					data.writeString(cityId);
					data.writeTypedList(forecasts);
					boolean status = mRemote.transact(TRANSACTION_onForecast, data, reply, 0);
					if (!status && getDefaultImpl() != null) {
						getDefaultImpl().onForecast(code, cityId, forecasts);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public void onAlerts(int code, String cityId, List<Alert> alerts)
					throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lenovo.weathercenter.IWeatherListener");
					data.writeInt(code);
					data.writeString(cityId);
					data.writeTypedList(alerts);
					boolean status = mRemote.transact(TRANSACTION_onAlerts, data, reply, 0);
					if (!status && getDefaultImpl() != null) {
						getDefaultImpl().onAlerts(code, cityId, alerts);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onIndex(int code, String cityId, Index index)
					throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lenovo.weathercenter.IWeatherListener");
					data.writeInt(code);
					data.writeString(cityId);
					if ((index != null)) {
						data.writeInt(1);
						index.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					boolean status = mRemote.transact(TRANSACTION_onIndex, data, reply, 0);
					if (!status && getDefaultImpl() != null) {
						getDefaultImpl().onIndex(code, cityId, index);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}


		}

		/**
		 * Returns the fallback held in WeatherListenerProxy.sDefaultImpl.
		 */
		public static IWeatherListener getDefaultImpl() {
			return WeatherListenerProxy.sDefaultImpl;
		}

		/**
		 * These codes run from 0 to 5 and follow a different order from the stub's cases; the
		 * proxy and the stub must agree on each value.
		 */
		static final int TRANSACTION_onAir = (android.os.IBinder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_onAlerts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onCondition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onForecast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onIndex = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onHourly = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

	}

}
