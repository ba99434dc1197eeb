// Stand-in for the Baidu location SDK's LocationClientOption (not the real SDK); see
// LocationClient.
package com.baidu.location;

public class LocationClientOption {

	boolean isNeedAddress;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
