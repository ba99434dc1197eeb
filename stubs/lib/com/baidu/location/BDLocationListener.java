// Stand-in for the Baidu location SDK's BDLocationListener (not the real SDK); see LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
