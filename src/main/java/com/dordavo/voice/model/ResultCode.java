package com.dordavo.voice.model;

/**
 * The outcome an asyn task hands to onPostExecute: state 1 = request ok, 0 = error (msg set),
 * 2 = HttpUtils could not get an answer ("2"). msg stays null until it is set.
 */
public class ResultCode {
	/**
	 * Defaults to 0, so a result whose state was never set reads as an error.
	 */
	private int state;
	private String msg;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
