/*
 * Names one font file and tracks how many bytes of it have been downloaded. It can be passed by
 * Parcel or by Java serialization; the Parcel form carries only the filename.
 */
package jp.telbevo.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FontModel implements BookReaderModel, Parcelable, Serializable {
	private static final long serialVersionUID = -2784843320895280476L;
	
    private String filename;
    //Parcelには含めない
    private long downloadedSize = 0;

	public FontModel(String filename) {
		this.filename = filename;
	}

	/**
	 * Reads only the filename, so downloadedSize returns to 0 after a parcel round trip; Java
	 * serialization, by contrast, keeps both non-transient fields.
	 */
	public FontModel(Parcel in) {
		filename = in.readString();
	}

	@Override
	public int describeContents() {
		// 未使用
		return 0;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public String getFilename() {
		return filename;
	}
	
	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	
	public void setFilename(String name) {
		filename = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
	}

	public static final Parcelable.Creator<FontModel> CREATOR = new Parcelable.Creator<FontModel>() {

		@Override
		public FontModel createFromParcel(Parcel parcel) {
			return new FontModel(parcel);
		}

		@Override
		public FontModel[] newArray(int size) {
			return new FontModel[size];
		}
	};
}
