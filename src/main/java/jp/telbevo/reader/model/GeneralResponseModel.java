/*
 * Holds the common outcome of a server response: user ID, success flag, error code and message.
 * Setting the error code also decides the success flag.
 */
package jp.telbevo.reader.model;

public class GeneralResponseModel implements BookReaderModel {
	// サーバーレスポンスがない時のエラーコード
    public static final String GENERAL_ERROR = String.valueOf(99999);
	// 通信エラー
    public static final String CONNECTION_ERROR = String.valueOf(-1);

	private String userID;
	private boolean success;
	private String errorCode;
	private String errorMessage;

	public GeneralResponseModel() {
		userID = "";
		success = false;
		errorCode = "";
		errorMessage = "";
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setErrorCode(String errorCode) {
		// Code "0" sets success and leaves errorCode unchanged ("" from the constructor); any
		// other value, including null, clears success and stores it. For example,
		// setErrorCode("0") leaves getErrorCode() returning "", while setErrorCode("-1") stores
		// "-1" and makes isSuccess() false.
		if ("0".equals(errorCode))
			setSuccess(true);
		else {
			setSuccess(false);
			this.errorCode = errorCode;
		}
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
