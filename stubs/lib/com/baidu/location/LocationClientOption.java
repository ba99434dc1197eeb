// Stand-in for the Baidu location SDK's LocationClientOption (not the real SDK); see
// LocationClient. The scan span is accepted, but each start gives one fix.
package com.baidu.location;

public class LocationClientOption {

	boolean isNeedAddress;
	boolean openGps;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
	}
}
