/*
 * Holds the result of a download-complete report: user ID, success flag, log sequence, error code
 * and error message, each with a plain getter and setter.
 */
package jp.telbevo.reader.model;

public class DownloadCompleteRecModel implements BookReaderModel {

	private String userID;
	private boolean success;
	private String logSequence;
	private String errorCode;
	private String errorMessage;

	/**
	 * Starts as not successful with empty strings. Here success and error code are set
	 * independently, unlike GeneralResponseModel, where setting the error code also sets the flag.
	 */
	public DownloadCompleteRecModel() {
		userID = "";
		success = false;
		logSequence = "";
		errorCode = "";
		errorMessage = "";
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getLogSequence() {
		return logSequence;
	}

	public String getUserID() {
		return userID;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public void setLogSequence(String logSequence) {
		this.logSequence = logSequence;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
