// Stand-in for the Baidu location service (not the real SDK), handed on to the device: each start
// takes one fix from Android's LocationManager (a last known location, else a single update from
// an enabled provider) and, when the option asks for an address, Geocoder's country, province
// (admin area), city (locality), district (sub-locality) and first address line. The fix goes to
// the registered listeners on the main looper while the client is started; without any provider
// or permission it is a fix at Double.MIN_VALUE, as the real service reports a failure.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final LocationManager mManager;
	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private LocationListener mUpdateListener;
	private boolean mStarted;

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context, Locale.getDefault());
	}

	/** The Geocoder this client asks for addresses (a test may give it its answers). */
	public Geocoder getGeocoder() {
		return mGeocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		try {
			List<String> providers = mManager.getProviders(true);
			for (String provider : providers) {
				Location last = mManager.getLastKnownLocation(provider);
				if (last != null) {
					resolve(last);
					return;
				}
			}
			if (!providers.isEmpty()) {
				mUpdateListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						mUpdateListener = null;
						resolve(location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				mManager.requestSingleUpdate(providers.get(0), mUpdateListener, Looper.getMainLooper());
				return;
			}
		} catch (SecurityException e) {
			// No location permission: reported as no fix.
		}
		deliver(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, "", "", "", "", ""));
	}

	public void stop() {
		mStarted = false;
		if (mUpdateListener != null) {
			mManager.removeUpdates(mUpdateListener);
			mUpdateListener = null;
		}
	}

	/** Looks up the address on a worker thread (Geocoder may use the network). */
	private void resolve(final Location location) {
		final boolean needAddress = mOption.isNeedAddress;
		new Thread() {
			@Override
			public void run() {
				String country = "", province = "", city = "", district = "", addrStr = "";
				try {
					List<Address> found = needAddress && Geocoder.isPresent()
							? mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1) : null;
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						country = text(a.getCountryName());
						province = text(a.getAdminArea());
						city = text(a.getLocality());
						district = text(a.getSubLocality());
						addrStr = a.getMaxAddressLineIndex() < 0 ? "" : text(a.getAddressLine(0));
					}
				} catch (Exception e) {
					// Left without an address.
				}
				deliver(new BDLocation(location.getLatitude(), location.getLongitude(), country, province, city,
						district, addrStr));
			}
		}.start();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private void deliver(final BDLocation location) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					if (mStarted) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
