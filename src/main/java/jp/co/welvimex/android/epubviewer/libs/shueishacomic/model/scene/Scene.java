/*
 * Holds one scene of a frame: an origin, an integer point, a size and a scale. The constructor
 * sets scale to 1, so a scene never given a scale reads 1. The parser sets origin, point and scale
 * but never size.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.scene;

import android.graphics.Point;

import android.util.Size;

public class Scene {
	private Origin origin;
	private Point point;
	private Size size;
	private float scale;

	public Scene() {
		setScale(1);
	}

	public Origin getOrigin() {
		return origin;
	}

	public Point getPoint() {
		return point;
	}

	public float getScale() {
		return scale;
	}

	public Size getSize() {
		return size;
	}

	public void setOrigin(Origin origin) {
		this.origin = origin;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setSize(Size size) {
		this.size = size;
	}
}
