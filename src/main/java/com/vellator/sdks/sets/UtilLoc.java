package com.vellator.sdks.sets;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Static location state. Latitude starts at 100, which is outside the valid range, so it marks "no
 * fix yet" until a real location arrives.
 */
public class UtilLoc {
	/**
	 * Compared against differences of Location.getTime(), in milliseconds.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int LOC_PRVDER_GPS = 0x01;
	private static final int LOC_PRVDER_NET = 0x02;
	/**
	 * Equals LOC_PRVDER_GPS | LOC_PRVDER_NET, so the switch in startUpLocation can match it.
	 */
	private static final int LOC_PRVDER_BOTH = 0x03;

	private static Location currentPosition = null;
	private static LocationManager locationManager = null;
	private static LocationListener locationListenerGps = null;
	private static LocationListener locationListenerNet = null;

	private static float accuracy = 100.0f;
	private static float latitud  = 100.0f;
	private static float longitud = 0.0f;
	private static String timeZone = null;

	private static LocationListener enableLocationListener() {
		Utilities.outLog("LOCATION", "Register location listener");
		return new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Utilities.outLog("LOCATION", "Location status change: " + provider + " Status:" + status);
			}

			@Override
			public void onProviderEnabled(String provider) {
				Utilities.outLog("LOCATION", "Location provider enabled: " + provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				Utilities.outLog("LOCATION", "Location provider disabled: " + provider);
			}

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					currentPosition = UtilLoc.getMostAccuratedLocation(currentPosition, location);
					accuracy = currentPosition.getAccuracy();
					latitud  = (float) currentPosition.getLatitude();
					longitud = (float) currentPosition.getLongitude();
					Utilities.outLog("LOCATION", "New Location is: Lat="+ currentPosition.getLatitude()
							+ " Lon=" + currentPosition.getLongitude()
							+ " Acc=" + currentPosition.getAccuracy());
					// The first non-null fix stops both listeners, so each startUpLocation
					// delivers at most one update to EventHandler.
					stopLocationService();
					EventHandler.getInstance().updateLocationData(latitud, longitud, accuracy);
				} else {
					Utilities.outLog("LOCATION", "New Location null");
				}
			}
		};
	}

	/**
	 * Method that access to location system services, by GPS and/or network providers
	 *
	 * @param context Context used to get the location service
	 * @param useLocation Whether location updates must be requested
	 */
	public static void startUpLocation(Context context, boolean useLocation) {
		int enabledProviders = 0;

		stopLocationService();
		// Set even when location is disabled. Until this runs, getTimeZone() returns null.
		timeZone = Utilities.getTimeZoneOffset();
		if (!useLocation) {
			Utilities.outLog("LOCATION", "Register location disabled");
		} else {
			Utilities.outLog("LOCATION", "Register location enabled");
			Location lastKnownLocationGps = null;
			Location lastKnownLocationNet = null;
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Utilities.outLog("LOCATION", "GetSystemService");
			if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				enabledProviders |= LOC_PRVDER_NET;
				Utilities.outLog("LOCATION", "Location manager enabled NET: " + LocationManager.NETWORK_PROVIDER);
			}
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				enabledProviders |= LOC_PRVDER_GPS;
				Utilities.outLog("LOCATION", "Location manager enabled GPS: " + LocationManager.GPS_PROVIDER);
			}


			switch (enabledProviders) {
			case LOC_PRVDER_GPS:
				locationListenerGps = enableLocationListener();
				// minTime and minDistance of 0 ask for updates as soon as possible. The listener
				// stops after the first one.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
				lastKnownLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				break;
			case LOC_PRVDER_NET:
				locationListenerNet = enableLocationListener();
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNet);
				lastKnownLocationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				break;
			case LOC_PRVDER_BOTH:
				locationListenerGps = enableLocationListener();
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
				locationListenerNet = enableLocationListener();
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNet);
				lastKnownLocationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				lastKnownLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				break;
			// With no provider enabled, nothing is registered, and the previous position values
			// stay in place.
			default:
				stopLocationService();
				return;
			}

			if(lastKnownLocationNet != null) {
				Utilities.outLog("LOCATION", "lastKnownLocationNet: "
					+ lastKnownLocationNet.getLatitude() + " - " +  lastKnownLocationNet.getLongitude());
			}
			if(lastKnownLocationGps != null) {
				Utilities.outLog("LOCATION", "lastKnownLocationGps: "
						+ lastKnownLocationGps.getLatitude() + " - " +  lastKnownLocationGps.getLongitude());
			}
			// The network fix is passed as the first argument, so it is kept over the GPS fix when
			// its accuracy radius is smaller or the two tie and it is newer.
			currentPosition = getMostAccuratedLocation(lastKnownLocationNet, lastKnownLocationGps);
			// No last known location yet: wait for the listeners
			if (currentPosition != null) {
				accuracy = currentPosition.getAccuracy();
				latitud  = (float) currentPosition.getLatitude();
				longitud = (float) currentPosition.getLongitude();
			    Utilities.outLog("LOCATION", "New Location is: Lat="+ currentPosition.getLatitude()
	                    + " Lon=" + currentPosition.getLongitude()
	                    + " Acc=" + currentPosition.getAccuracy());
			}
		}
	}


	/**
	 * Method that stop location manager service
	 */
	public static void stopLocationService() {
		// The listener fields are not cleared, so a second call removes the same listeners again.
		if(locationListenerGps != null) {
			stopLocation(locationListenerGps);
			Utilities.outLog("LOCATION", "stopLocation GPS");
		}
		if(locationListenerNet != null) {
			stopLocation(locationListenerNet);
			Utilities.outLog("LOCATION", "stopLocation NET");
		}
	}

	/**
	 * Method for stopping location service for an <Locationlistener>
	 *
	 * @param locationListener Locationlistener which method will allow the stop
	 */
	private static void stopLocation(LocationListener locationListener) {
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Returns null if both are null, the non-null one if only one is null, and otherwise the
	 * better fix. Example: old at 10:00:00 with accuracy 20 and new at 10:01:00 with accuracy 50
	 * gives a delta of -60000, which is within two minutes, so old wins with the smaller radius.
	 * If new were at 10:03:00, the delta of -180000 would make new win.
	 */
	private static Location getMostAccuratedLocation(Location oldLocation , Location newLocation) {
		if (oldLocation == null && newLocation == null) {
			newLocation = null;
		}else if(oldLocation != null) {
			if(newLocation == null){
				newLocation = oldLocation;
			}else{
				// Check whether the first location fix is newer or older
				long timeDelta = oldLocation.getTime() - newLocation.getTime();
				boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
				boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
				boolean isNewer = timeDelta > 0;

				// The first fix wins if it is more than two minutes newer
				if (isSignificantlyNewer) {
					newLocation = oldLocation;
				} else if (!isSignificantlyOlder) {
					// Compare accuracies; an accuracy of 0 means the fix has none
					float oldAccuracy = oldLocation.getAccuracy();
					float newAccuracy = newLocation.getAccuracy();

					if (oldAccuracy != 0 && newAccuracy != 0) {
						if (oldAccuracy < newAccuracy) {
							newLocation = oldLocation;
						} else if (!(oldAccuracy > newAccuracy) && isNewer) {
							newLocation = oldLocation;
						}
					} else if (oldAccuracy != 0) {
						newLocation = oldLocation;
					} else if (newAccuracy == 0 && isNewer) {
						newLocation = oldLocation;
					}
				}
			}
		}
		return newLocation;
	}

	/**
	 * Metodo para tomar las coordenadas de posici\u00f3n
	 * @param localiz Localizacion de la que se toman las coordenadas
	 */
	public static void actualiza_posicion(Location localiz){
		// A null location leaves the stored values unchanged.
		if (localiz!=null){
			latitud = (float)localiz.getLatitude();
			longitud = (float)localiz.getLongitude();
			accuracy = localiz.getAccuracy();
		}

	}

	/**
	 * Only the stored values change, not currentPosition, so the next listener fix is still
	 * compared against the earlier currentPosition.
	 */
	public static void setExtLocation(float lat,float lon, float acc){
		latitud = lat;
		longitud = lon;
		accuracy = acc;
	}


	public static float getAccuracy(){
		return accuracy;
	}

	public static float getLatitud(){
		return latitud;
	}

	public static float getLongitud(){
		return longitud;
	}

	/* Metodos para considerar la micro cordenada*/
	public static float getIntAcc(){
		return 1000000.0f*accuracy;
	}


	public static float getIntLat(){
		/* Defino una variable global local para ser usada de manera relativa
		 * x1000000 para eliminar los posibles problemas con la coma al
		 * generar cadenas de texto.
		 */
		return latitud*1000000;
	}

	public static float getIntLon(){
		/* Defino una variable global local para ser usada de manera relativa
		 * x1000000 para eliminar los posibles problemas con la coma al
		 * generar cadenas de texto.
		 */
		return longitud*1000000;
	}

	public static String getTimeZone() {
		return timeZone;
	}
}
