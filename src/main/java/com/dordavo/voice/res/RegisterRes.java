/*
 * Plain holder for a service answer with an optional nested error object; nothing is checked or
 * derived.
 */
package com.dordavo.voice.res;

/**
 * The answer of the user service (api/User/...): Success, Tips, ExtAttr1 (login token or SMS
 * CodeID) and the ModelErrors object.
 */
public class RegisterRes {
	/**
	 * False until set, so an answer that never sets it reads as a failure.
	 */
	private boolean Success;
	private String Tips;
	private String ExtAttr1;
	/**
	 * Null until setErrors is called, so callers must check it before reading the error fields.
	 */
	private ModelErrors Errors;

	public boolean isSuccess() {
		return Success;
	}

	public void setSuccess(boolean success) {
		Success = success;
	}

	public String getTips() {
		return Tips;
	}

	public void setTips(String tips) {
		Tips = tips;
	}

	public String getExtAttr1() {
		return ExtAttr1;
	}

	public void setExtAttr1(String extAttr1) {
		ExtAttr1 = extAttr1;
	}

	public ModelErrors getErrors() {
		return Errors;
	}

	public void setErrors(ModelErrors errors) {
		Errors = errors;
	}

	/**
	 * Inner (not static): the callers create it as res.new ModelErrors().
	 */
	public class ModelErrors {
		/**
		 * These fields are Java defaults (null or 0) until their setters run.
		 */
		private String ErrorDesc;
		private int ErrorCode;
		private String Token;
		private String ResultDesc;
		private int RegisterResult;

		public String getErrorDesc() {
			return ErrorDesc;
		}

		public void setErrorDesc(String errorDesc) {
			ErrorDesc = errorDesc;
		}

		public int getErrorCode() {
			return ErrorCode;
		}

		public void setErrorCode(int errorCode) {
			ErrorCode = errorCode;
		}

		public String getToken() {
			return Token;
		}

		public void setToken(String token) {
			Token = token;
		}

		public String getResultDesc() {
			return ResultDesc;
		}

		public void setResultDesc(String resultDesc) {
			ResultDesc = resultDesc;
		}

		public int getRegisterResult() {
			return RegisterResult;
		}

		public void setRegisterResult(int registerResult) {
			RegisterResult = registerResult;
		}
	}
}
