package kr.co.d2.jitong.wifi.service;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;

import kr.co.d2.jitong.wifi.Condition;
import kr.co.d2.jitong.wifi.LocationDTO;
import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;

public class GPSLocationManager implements LocationListener, GpsStatus.Listener{

    private static final String TAG = "GPSLocationManager";
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final  long MIN_DISTANCE_CHANGE_UPDATE = 1;
    private static final  long MIN_TIME_LOCATION_UPDATE = 1;
    private static  Condition cond;

    private Context context;

    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    // flag for whether a location can be obtained
    private boolean isGetLocation = false;

    private Location location; // location
    private double latitude; // latitude
    private double longitude; // longitude
    private double altitude; // altitude

    // flag for GPS Running status
    private boolean isRunning = false;

    // Declaring a Location Manager
    private LocationManager locationManager;
    private Criteria criteria;
    
    private LocationDTO locationDTO;
    private int gpsCount = 0;
    
	private static volatile GPSLocationManager instance = null;
	
	/**
	 * Only the first Context is kept, and it must implement Condition because the constructor
	 * casts it. Logging the context on every call shows which one was passed, not which one is
	 * stored.
	 */
	public static GPSLocationManager get(Context context) {
        
        if(instance == null) {
            synchronized(GPSLocationManager.class) {
                if(instance == null)
                    instance = new GPSLocationManager(context);
            }
        }

        Util.LogI(TAG, "============ ApplicationContext() - " + context);
       
        return instance;
    }

    private GPSLocationManager(Context context) {
    	this.context = context;
    	locationDTO = new LocationDTO();
        // Kept static and written to by onLocationChanged on every fix.
        cond = (Condition)context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        // Registers for updates and reads cached fixes at once, so the instance is live as soon as
        // it is built.
        setLocation();
    }

    private void setLocation(){
		try {
			   
				String provider = null;
				// getting GPS status
				isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// getting network status
				isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				// With neither provider enabled, the stored coordinates keep their previous values
				// (0 before any fix).
				if (!isGPSEnabled && !isNetworkEnabled) {
					// no provider is enabled
					this.isGetLocation = false;
				} else {
					this.isGetLocation = true;
					// Get location from the best available provider
					provider = locationManager.getBestProvider(criteria, true);
					locationManager.requestLocationUpdates(provider, 
							MIN_TIME_LOCATION_UPDATE,
							MIN_DISTANCE_CHANGE_UPDATE, this);
					
					location = locationManager.getLastKnownLocation(provider);
					// When GPS is the chosen provider but fewer than 3 satellites were used in the
					// last fix, network updates are also requested and the cached network fix
					// replaces the GPS one. gpsCount starts at 0, so this always happens on the
					// first call.
					if(provider.equals("gps") && gpsCount<3){
						Util.LogD(TAG,"provider.equals(gps) && gpsCount < 3");
						locationManager.requestLocationUpdates("network", 
								MIN_TIME_LOCATION_UPDATE,
								MIN_DISTANCE_CHANGE_UPDATE, this);
						if (locationManager != null) {
							location = locationManager.getLastKnownLocation("network");

							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								altitude = location.getAltitude();
							}
						}
					}
					
					// Fallbacks run only when no cached fix was found: first network, then GPS if
					// network still gave nothing.
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						altitude = location.getAltitude();
					} else {
						// First get location from Network Provider
						if (isNetworkEnabled) {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_LOCATION_UPDATE,
									MIN_DISTANCE_CHANGE_UPDATE, this);
							isRunning = true;
							if (locationManager != null) {
								location = locationManager.getLastKnownLocation("network");

								if (location != null) {
									latitude = location.getLatitude();
									longitude = location.getLongitude();
									altitude = location.getAltitude();
								}
							}
						}
						// if GPS Enabled get lat/long using GPS Services
						if (isGPSEnabled) {
							if (location == null) {
								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_LOCATION_UPDATE,
										MIN_DISTANCE_CHANGE_UPDATE, this);
								isRunning = true;
								if (locationManager != null) {
									location = locationManager.getLastKnownLocation("gps");

									if (location != null) {
										latitude = location.getLatitude();
										longitude = location.getLongitude();
										altitude = location.getAltitude();
									}
								}
							}
						}
					}
					
					
		        }
			}
		catch(Exception e) {
	         Util.LogE(TAG, "" + e);
		}
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     * */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(GPSLocationManager.this);
        }
    }

    /**
     * Requests location updates again
     * */
    public void startUsingGPS() {
        if (locationManager != null) {
        	setLocation();
            return;
        }
    }

	@Override
	public void onLocationChanged(Location loc) {
		Util.LogD(TAG, "====== onLocationChanged() - " + loc);
		

        // Stored as strings in shared preferences so the last position survives restarts. Updates
        // are removed after the first fix, so one fix arrives per setLocation call.
        longitude = loc.getLongitude();
        latitude = loc.getLatitude();
        altitude = loc.getAltitude();
        SP.setData(context.getApplicationContext(), "locationLati",String.valueOf(latitude));
        SP.setData(context.getApplicationContext(), "locationLongi",String.valueOf(longitude));
        
        cond.locDTO.setLongitide(Double.toString(longitude));
        cond.locDTO.setLatitude(Double.toString(latitude));
        cond.locDTO.setAltitude(Double.toString(altitude));
        locationManager.removeUpdates(this);  
        
	}

	/**
	 * Not called in this class. A fix more than two minutes newer always wins; one more than two
	 * minutes older always loses. Otherwise it wins if it is more accurate, newer and no less
	 * accurate, or newer, from the same provider and at most 200 m less accurate. Example: 30 s
	 * newer, 150 m worse, same provider gives true.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    boolean result;
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        result = true;
	    } else {
	        // Check whether the new location fix is newer or older
	        final long timeDelta = location.getTime() - currentBestLocation.getTime();
	        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	        final boolean isNewer = timeDelta > 0;

	        // If it's been more than two minutes since the current location, use the new location
	        // because the user has likely moved
	        if (isSignificantlyNewer) {
	            result = true;
	        // If the new location is more than two minutes older, it must be worse
	        } else if (isSignificantlyOlder) {
	            result = false;
	        } else {
	            // Check whether the new location fix is more or less accurate
	            final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	            final boolean isLessAccurate = accuracyDelta > 0;
	            final boolean isMoreAccurate = accuracyDelta < 0;
	            final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	            // Check if the old and new location are from the same provider
	            final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	            // Determine location quality using a combination of timeliness and accuracy
	            if (isMoreAccurate) {
	                result = true;
	            } else if (isNewer && !isLessAccurate) {
	                result = true;
	            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	                result = true;
	            } else {
	                result = false;
	            }
	        }
	    }
	    return result;
	}


	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	@Override
	public void onProviderDisabled(String arg0) {}
	   
	@Override
	public void onProviderEnabled(String arg0) {}
   
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}

	/**
	 * Refreshes from the providers first, then copies the coordinates. setLocationDTO does the
	 * same when locDto is null.
	 */
	public LocationDTO getLocationDTO() {
		setLocation();
	 	LocationDTO ddtot = new LocationDTO();
		ddtot.setLongitide(Double.toString(longitude));
		ddtot.setLatitude(Double.toString(latitude));
		ddtot.setAltitude(Double.toString(altitude));
		return ddtot;
	}
	
	public void setLocationDTO(LocationDTO locDto) {
		if(locDto == null){
			LocationDTO dto = new LocationDTO();
			locationDTO = dto;
			setLocation();
			locationDTO.setLongitide(Double.toString(longitude));
	   	 	locationDTO.setLatitude(Double.toString(latitude));
	   	 	locationDTO.setAltitude(Double.toString(altitude));
		}else {
			locationDTO = locDto;
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
		Util.LogW("LocationService", "======= onGpsStatusChanged()");
		
		// Counts the satellites used in the current fix. setLocation reads the result to decide
		// whether to add network updates.
		GpsStatus status = locationManager.getGpsStatus(null);
	    int satsUsed = 0;
	    Iterable<GpsSatellite> sats = status.getSatellites();
	    Iterator<GpsSatellite> satI = sats.iterator();

	    // count the satellites used in the current fix
	    while (satI.hasNext()) {
	      GpsSatellite gpssatellite = (GpsSatellite) satI.next();
	      if (gpssatellite.usedInFix()) {
	        satsUsed++;
	      }
	    }
	    gpsCount = satsUsed;
	}
}
