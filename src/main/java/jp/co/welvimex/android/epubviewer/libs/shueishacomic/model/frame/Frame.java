/*
 * Holds one panel of a page: its image path, its scenes, and FrameReference links to the previous
 * and next panels. The image path is resolved against the owning Page's reference directory. The
 * parser creates each Frame with its Page, then sets the image path and links, then installs the
 * scene list. The min/max helpers give the bounding values of the scene points.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame;

import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.scene.Scene;

public class Frame {
	/**
	 * Starts as an empty list. setScenes swaps in the caller's list, and addScene then appends to
	 * that list.
	 */
	private ArrayList<Scene> scenes;
	private String imagePath;
	private Color backgroundColor;
	private int frameNum;
	private FrameReference next;
	private FrameReference previous;
	/**
	 * Fixed at construction; getImageFullPath reads the reference directory through it.
	 */
	private final Page mParentPage;

	public Frame(Page parent) {
		mParentPage = parent;
		this.scenes = new ArrayList<Scene>();
	}

	public void addScene(Scene scene) {
		this.scenes.add(scene);
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public int getFrameNum() {
		return frameNum;
	}

	public String getImageFullPath() {

		// The path is canonicalized and its first character dropped, which for an absolute path is
		// the leading separator. With an empty directory and imagePath "a/../b.jpg", the path
		// "/a/../b.jpg" becomes "/b.jpg" on a Unix-style file system and then "b.jpg". If
		// canonicalization throws IOException, the method returns null.
		String fullPath = mParentPage.getReferenceDirectory() + File.separator + imagePath;
		try {
			File file = new File(fullPath);
			fullPath = file.getCanonicalPath();
			return fullPath.substring(1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getImagePath() {
		return imagePath;
	}

	public FrameReference getNext() {
		return next;
	}

	public Page getParentPage() {
		return mParentPage;
	}

	public FrameReference getPrevious() {
		return previous;
	}

	public ArrayList<Scene> getScenes() {
		return scenes;
	}

	/**
	 * 保持しているシーンのうち最大のX座標（表示座標系）を返す
	 * 
	 * @return
	 */
	public int getScenesMaxX() {
		// An empty list throws, so the Integer.MIN_VALUE seed is never returned. For points (10,5)
		// and (30,2) the result is 30.
		if (scenes.isEmpty() == true) {
			throw new IllegalStateException("This frame does not contain any scenes");
		}

		int maxX = Integer.MIN_VALUE;
		for (Scene scene : scenes) {
			maxX = Math.max(maxX, scene.getPoint().x);
		}
		return maxX;
	}

	/**
	 * 保持しているシーンのうち最大のY座標（表示座標系）を返す
	 * 
	 * @return
	 */
	public int getScenesMaxY() {
		// Same scan on y; points (10,5) and (30,2) give 5.
		if (scenes.isEmpty() == true) {
			throw new IllegalStateException("This frame does not contain any scenes");
		}

		int maxY = Integer.MIN_VALUE;
		for (Scene scene : scenes) {
			maxY = Math.max(maxY, scene.getPoint().y);
		}
		return maxY;
	}

	/**
	 * 保持しているシーンのうち最小のX座標（表示座標系）を返す
	 * 
	 * @return
	 */
	public int getScenesMinX() {
		// Same scan with Math.min on x; points (10,5) and (30,2) give 10.
		if (scenes.isEmpty() == true) {
			throw new IllegalStateException("This frame does not contain any scenes");
		}

		int minX = Integer.MAX_VALUE;
		for (Scene scene : scenes) {
			minX = Math.min(minX, scene.getPoint().x);
		}
		return minX;
	}

	/**
	 * 保持しているシーンのうち最小のY座標（表示座標系）を返す
	 * 
	 * @return
	 */
	public int getScenesMinY() {
		// Same scan with Math.min on y; points (10,5) and (30,2) give 2.
		if (scenes.isEmpty() == true) {
			throw new IllegalStateException("This frame does not contain any scenes");
		}

		int minY = Integer.MAX_VALUE;
		for (Scene scene : scenes) {
			minY = Math.min(minY, scene.getPoint().y);
		}
		return minY;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setFrameNum(int frameNum) {
		this.frameNum = frameNum;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setNext(FrameReference next) {
		this.next = next;
	}

	public void setPrevious(FrameReference previous) {
		this.previous = previous;
	}

	public void setScenes(ArrayList<Scene> scenes) {
		this.scenes = scenes;
	}

}
