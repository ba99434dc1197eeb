package com.dordavo.voice.model;

import java.io.Serializable;

/**
 * A recording: kept in the local database (DBManager) or built from an order for the player.
 * Serializable because it is put into intents.
 */
public class LocalFileModel implements Serializable {
	/**
	 * Every field type must be Serializable too, as LocationBean is, or putting a model into an
	 * intent fails.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	/** "yyyy-MM-dd HH:mm" */
	private String time;
	/** seconds */
	private int length;
	/** the directory of the file */
	private String path;
	private String fileName;
	/**
	 * Null until the service has given the upload an ID and updateUniqueID has stored it.
	 */
	private String uniqueID;
	/** the row number in the database */
	private String local_number;
	/**
	 * Null when the recording has no location. DBManager then stores NULL in all five location
	 * columns.
	 */
	private LocationBean mLocationBean;

	public LocalFileModel() {
	}

	/**
	 * Leaves local_number null. Set it from addModel's result before using the DBManager update or
	 * delete methods.
	 */
	public LocalFileModel(String title, String time, int length, String path,
			String fileName, String uniqueID, LocationBean mLocationBean) {
		this.title = title;
		this.time = time;
		this.length = length;
		this.path = path;
		this.fileName = fileName;
		this.uniqueID = uniqueID;
		this.mLocationBean = mLocationBean;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getLocal_number() {
		return local_number;
	}

	public void setLocal_number(String local_number) {
		this.local_number = local_number;
	}

	public LocationBean getmLocationBean() {
		return mLocationBean;
	}

	public void setmLocationBean(LocationBean mLocationBean) {
		this.mLocationBean = mLocationBean;
	}
}
