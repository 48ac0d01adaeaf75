/*
 * Empty marker interface; ThumbnailLayoutUpdater implements it.
 */
package jp.telbevo.reader.commonmenu.viewer;

public interface ViewerMarker {}
