/*
 * Binder interface through which other processes ask for weather data by package name and city id.
 * WeatherStub.onTransact checks the interface token, unmarshals each request in a fixed field
 * order and calls the matching abstract method on the subclass. Most calls are void, and their
 * results travel back later through the IWeatherListener passed in. Only queryCities and
 * getHotCities write a value into the reply. The transaction constants below must match the codes
 * the calling side uses.
 */
package com.lenovo.weathercenter;

import com.lenovo.weathercenter.entity.HotCity;

import java.util.List;

public interface IWeather extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class WeatherStub extends android.os.Binder implements com.lenovo.weathercenter.IWeather {

		/**
		 * Registers this object under the descriptor so that a same-process asInterface lookup
		 * finds it without going through a parcel.
		 */
		public WeatherStub() {
			this.attachInterface(this, "com.lenovo.weathercenter.IWeather");
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Each case writes writeNoException before returning true, so the caller's readException
		 * finds no error. An unknown code returns whatever Binder.onTransact returns.
		 */
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.lenovo.weathercenter.IWeather");
				return true;

			case TRANSACTION_loadWeather:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				// The layout packageName, cityId, listener binder is shared by loadWeather,
				// loadCondition, loadAir, loadHourly and loadForecast. The read order must match
				// the write order.
				String packageName0 = data.readString();
				String cityId0 = data.readString();
				IWeatherListener wl = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadWeather(packageName0, cityId0, wl);
				reply.writeNoException();
				return true;
			case TRANSACTION_loadCondition:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				String packageName1 = data.readString();
				String cityId1 = data.readString();
				IWeatherListener wl1 = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadCondition(packageName1, cityId1, wl1);
				reply.writeNoException();
				return true;
			case TRANSACTION_loadAir:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				String packageName2 = data.readString();
				String cityId2 = data.readString();
				IWeatherListener wl2 = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadAir(packageName2, cityId2, wl2);
				reply.writeNoException();
				return true;
			case TRANSACTION_loadHourly:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				String packageName3 = data.readString();
				String cityId3 = data.readString();
				IWeatherListener wl3 = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadHourly(packageName3, cityId3, wl3);
				reply.writeNoException();
				return true;
			case TRANSACTION_loadForecast:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				String packageName = data.readString();
				String cityId = data.readString();
				IWeatherListener wForecastListener = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadForecast(packageName, cityId, wForecastListener);
				reply.writeNoException();
				return true;
			// Reads the package name, then a string list built with createStringArrayList, then
			// the listener. The string returned by queryCities is written after the no-exception
			// marker, so the caller reads the marker first and then the string.
			case TRANSACTION_queryCities:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				java.lang.String queryPackageName;
				queryPackageName = data.readString();
				java.util.List<java.lang.String> cityIds;
				cityIds = data.createStringArrayList();
				IWeatherListener listener = IWeatherListener.WeatherListenerStub.asInterface(data.readStrongBinder());
				java.lang.String result = this.queryCities(queryPackageName, cityIds, listener);
				reply.writeNoException();
				reply.writeString(result);
				return true;
			case TRANSACTION_loadCityWeather:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				// This call carries no city id, only the package name and the listener.
				String weatherPackageName = data.readString();
				IWeatherListener cityListener = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadCityWeather(weatherPackageName, cityListener);
				reply.writeNoException();
				return true;

			// Takes no arguments beyond the token. The reply holds the no-exception marker
			// followed by the typed list, which the caller must rebuild with HotCity's CREATOR.
			case TRANSACTION_getHotCities:
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				java.util.List<HotCity> hotCities = this.getHotCities();
				reply.writeNoException();
				reply.writeTypedList(hotCities);
				return true;
			// The braces give this case and loadAlerts their own scopes, so both can declare a
			// local named listener2.
			case TRANSACTION_loadIndex: {
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				java.lang.String indexPackageName;
				indexPackageName = data.readString();
				java.lang.String indexCityId;
				indexCityId = data.readString();
				IWeatherListener listener2 = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadIndex(indexPackageName,indexCityId,listener2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_loadAlerts: {
				data.enforceInterface("com.lenovo.weathercenter.IWeather");
				java.lang.String alertPackageName;
				alertPackageName = data.readString();
				java.lang.String alertCityId;
				alertCityId = data.readString();
				IWeatherListener listener2 = IWeatherListener.WeatherListenerStub.asInterface(
						data.readStrongBinder());
				loadAlerts(alertPackageName,alertCityId,listener2);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

	}

	/**
	 * All of these except queryCities and getHotCities are void; the implementation reports
	 * results through the listener.
	 */
	void loadWeather(String packageName, String cityId, IWeatherListener listener) throws android.os.RemoteException;
	void loadCondition(String packageName, String cityId, IWeatherListener listener) throws android.os.RemoteException;
	void loadAir(String packageName, String cityId, IWeatherListener listener) throws android.os.RemoteException;
	void loadHourly(String packageName, String cityId, IWeatherListener listener) throws android.os.RemoteException;
	public void loadForecast(String packageName, String cityId, IWeatherListener listener)
			throws android.os.RemoteException;

	public String queryCities(java.lang.String packageName, java.util.List<java.lang.String> cityIds, IWeatherListener listener)
			throws android.os.RemoteException;

	void loadCityWeather(String packageName, IWeatherListener listener) throws android.os.RemoteException;

	List<HotCity> getHotCities() throws android.os.RemoteException;

	public void loadIndex(String packageName, String cityId, IWeatherListener listener)
			throws android.os.RemoteException;

	public void loadAlerts(String packageName, String cityId, IWeatherListener listener)
			throws android.os.RemoteException ;

	/**
	 * The codes are assigned out of declaration order: offsets 0 to 9 from FIRST_CALL_TRANSACTION
	 * are each used once. For example, loadForecast is +1 and loadAir is +2. Changing any value
	 * breaks callers that were built against the current numbers.
	 */
	static final int TRANSACTION_loadForecast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_loadWeather = (android.os.IBinder.FIRST_CALL_TRANSACTION);
	static final int TRANSACTION_loadAir = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_loadCondition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_loadHourly = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	public static final int TRANSACTION_queryCities = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_loadCityWeather = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_getHotCities = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_loadIndex = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_loadAlerts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);



}
