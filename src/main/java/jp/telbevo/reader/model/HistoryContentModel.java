/*
 * Holds one history entry's story number, contents ID and file size as a mutable bean.
 */
package jp.telbevo.reader.model;

public class HistoryContentModel {
	private String storyNumber;
	private String contentsID;
	private int fileSize;

	public HistoryContentModel() {
		storyNumber = "";
		contentsID = "";
		// The file size starts at -1, below any real size; as an int it cannot exceed
		// Integer.MAX_VALUE bytes.
		fileSize = -1;
	}

	public String getContentsID() {
		return contentsID;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getStoryNumber() {
		return storyNumber;
	}

	public void setContentsID(String contentsID) {
		this.contentsID = contentsID;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setStoryNumber(String storyNumber) {
		this.storyNumber = storyNumber;
	}
}
