/*
 * Models one comic page: image path and ID, size, page numbers, the areas with their actions, and
 * the frames it is split into. BComicParser fills a Page from a meta tag's JSON and sets the
 * reference directory. Both this class and each Frame prepend that directory to their image paths.
 * epubPageNum is optional and falls back to pageNum. getFirstFrameReference takes its answer from
 * the areas, not from the frame list.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page;

import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import android.util.Size;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action.Action;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action.FrameAction;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area.Area;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.Frame;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.FrameReference;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class Page {
	/**
	 * Starts empty, but setFrames may replace it with any list, including null, which hasFrames
	 * checks for.
	 */
	private ArrayList<Frame> frames;
	/**
	 * Stays null until setAreas is called. The parser sets it only when the JSON has a non-null
	 * "areas" array, so every reader here null-checks it.
	 */
	private ArrayList<Area> areas;
	private String imagePath;
	private Color backgroundColor;
	private Size size;
	private int pageNum;
	private String referenceDirectory;
	private String imageID;

	/**
	 * -1 marks "not set", and getEpubPageNum then falls back to pageNum.
	 */
	private int epubPageNum;

	public Page() {
		this.frames = new ArrayList<Frame>();
		this.epubPageNum = -1;
	}

	public void addFrame(Frame frame) {
		this.frames.add(frame);
		LogUtil.v("SEV", String.format("frames:%d", frames.size()));
	}

	public ArrayList<Area> getAreas() {
		return areas;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * epub形式における、ページの順番を取得する。<br>
	 * 未設定の場合はpageNumを返す。
	 * 
	 * @return
	 */
	public int getEpubPageNum() {
		// A page with pageNum 5 and no setEpubPageNum call returns 5; after setEpubPageNum(12) it
		// returns 12. Setting -1 again restores the fallback.
		if (epubPageNum == -1) {
			return pageNum;
		} else {
			return epubPageNum;
		}
	}

	/**
	 * エリアのうち最初のFrameActionが持つコマのリファレンスを返す。<br>
	 * { FrameActionを一つも有さない場合はnull }
	 * 
	 * @return
	 */
	public FrameReference getFirstFrameReference() {

		// Scans areas in list order and skips actions that are not FrameAction. A null area list
		// gives null, just as an empty one does.
		if (areas != null) {
			for (Area area : areas) {
				Action action = area.getAction();
				if (action instanceof FrameAction) {
					return ((FrameAction) action).reference;
				}
			}
		}

		return null;

	}

	public ArrayList<Frame> getFrames() {
		return frames;
	}

	public String getImageFullPath() {
		// Resolves the path the same way as Frame.getImageFullPath. With the parser's empty
		// directory, "img/p1.jpg" becomes "/img/p1.jpg" and then "img/p1.jpg". If canonicalization
		// throws IOException, the method returns null.
		String fullPath = referenceDirectory + File.separator + imagePath;
		try {
			File file = new File(fullPath);
			fullPath = file.getCanonicalPath();
			return fullPath.substring(1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getImageID() {
		return imageID;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getPageNum() {
		return pageNum;
	}

	public String getReferenceDirectory() {
		return referenceDirectory;
	}

	public Size getSize() {
		return size;
	}

	/**
	 * エリアを保持しているか
	 * 
	 * @return
	 */
	public boolean hasAreas() {
		return (areas != null) && (0 < areas.size());
	}

	/**
	 * コマを保持しているか
	 * 
	 * @return
	 */
	public boolean hasFrames() {
		return (frames != null) && (0 < frames.size());
	}

	public void setAreas(ArrayList<Area> areas) {
		this.areas = areas;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setEpubPageNum(int epubPageNum) {
		this.epubPageNum = epubPageNum;
	}

	public void setFrames(ArrayList<Frame> frames) {
		this.frames = frames;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setReferenceDirectory(String referenceDirectory) {
		this.referenceDirectory = referenceDirectory;
	}

	public void setSize(Size size) {
		this.size = size;
	}

	@Override
	public String toString() {

		// A missing size prints as -1 for both width and height, so toString works before setSize
		// is called.
		float width = size == null ? -1 : size.getWidth();
		float height = size == null ? -1 : size.getHeight();

		return String.format("imagePath=%s pageNum=%d width=%f height=%f", imagePath, pageNum, width,
				height);
	}
}
