// Stand-in for the Baidu location SDK's BDLocation (not the real SDK): one fix and its address,
// as LocationClient hands it on. The texts are empty, never null, where no address is known;
// latitude and longitude are Double.MIN_VALUE when no fix could be had.
package com.baidu.location;

public class BDLocation {

	private final double latitude, longitude;
	private final String country, province, city, district, addrStr;

	public BDLocation(double latitude, double longitude, String country, String province, String city,
			String district, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.country = country;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
