/*
 * Fixed city, district, address and coordinates, set once in the constructor with no setters, so a
 * bean never changes after it is made.
 */
package com.dordavo.voice.model;

import java.io.Serializable;

/**
 * Where a recording was made. Serializable because it travels inside LocalFileModel in intents.
 */
public class LocationBean implements Serializable {
	/**
	 * A fixed serial version keeps serialized beans readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String City;
	private String District;
	private String Address;
	private double Latitude;
	private double Longitude;

	public LocationBean(String city, String district, String address,
			double latitude, double longitude) {
		City = city;
		District = district;
		Address = address;
		Latitude = latitude;
		Longitude = longitude;
	}

	public String getCity() {
		return City;
	}

	public String getDistrict() {
		return District;
	}

	public String getAddress() {
		return Address;
	}

	public double getLatitude() {
		return Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}
}
