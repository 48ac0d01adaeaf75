/*
 * Gathers device and app environment values: software version name and code, device identifiers,
 * and the directories for contents, downloads, thumbnails and fonts. Strings start empty and
 * directories start null until their setters run.
 */
package jp.telbevo.reader.model;

import java.io.File;

public class EnvironmentModel implements BookReaderModel {
	private String softwareVersion;
	private int softwareCode;
	private String UDID;
	private String wifiMacAdderss;
	private String androidID;

	/**
	 * The directory fields stay null until set, so callers need to check them before building
	 * paths.
	 */
	private File contentsSaveDir;
	private File downloadDir;
	
	//サムネイル置き場ディレクトリ
	private File thumbnailDir;
	
	//フォント置き場ディレクトリ
	private File fontDir;

	/**
	 * Software code starts at 0 and every string starts empty, so identifier getters return ""
	 * rather than null before setup.
	 */
	public EnvironmentModel() {
		softwareVersion = "";
		softwareCode = 0;
		UDID = "";
		wifiMacAdderss = "";
		androidID = "";

		contentsSaveDir = null;
		downloadDir = null;
		thumbnailDir = null;
		fontDir = null;
	}

	public String getAndroidID() {
		return androidID;
	}

	public File getContentsSaveDir() {
		return contentsSaveDir;
	}

	public File getDownloadDir() {
		return downloadDir;
	}

	public File getFontDir() {
		return fontDir;
	}

	public int getSoftwareCode() {
		return softwareCode;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public File getThumbnailDir() {
		return thumbnailDir;
	}

	public String getUDID() {
		return UDID;
	}

	public String getWifiMacAdderss() {
		return wifiMacAdderss;
	}

	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}

	public void setContentsSaveDir(File contentsSaveDir) {
		this.contentsSaveDir = contentsSaveDir;
	}

	public void setDownloadDir(File downloadDir) {
		this.downloadDir = downloadDir;
	}

	public void setFontDir(File fontDir) {
		this.fontDir = fontDir;
	}

	public void setSoftwareCode(int softwareCode) {
		this.softwareCode = softwareCode;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setThumbnailDir(File thumbnailDir) {
		this.thumbnailDir = thumbnailDir;
	}

	/**
	 * Takes no argument and copies the current androidID. setAndroidID must run first, otherwise
	 * UDID becomes the empty-string default, and a later setAndroidID does not update it.
	 */
	public void setUDID() {
		UDID = getAndroidID();
	}

	public void setWifiMacAdderss(String wifiMacAdderss) {
		this.wifiMacAdderss = wifiMacAdderss;
	}

}
