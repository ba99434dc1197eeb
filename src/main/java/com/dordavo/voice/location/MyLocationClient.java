/*
 * Wraps one LocationClient that asks for an address with each fix; start and stop check the
 * client's state first.
 */
package com.dordavo.voice.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Baidu's LocationClient set up for one fix with an address per start.
 */
public class MyLocationClient {
	private LocationClient mLocationClient;

	public MyLocationClient(Context context) {
		// The application context keeps the client from holding on to an activity.
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public LocationClient getmLocationClient() {
		return mLocationClient;
	}

	public void startLocation() {
		// Starting an already started client is skipped, so repeated calls are harmless.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void stopLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
}
