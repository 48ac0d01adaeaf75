/*
 * Builds a Page from an XHTML string. An XmlPullParser scans for a meta tag named bcomic-info or
 * bbook-info, and the JSON in its content attribute is read. The JSON gives the page number, image
 * path and ID, size, optional areas whose FrameAction targets a frame, and optional frames with
 * scenes. Any missing previous or next link gets a default that steps to the neighbouring frame or
 * page. One shared instance is reached through getInstance, and parseString turns XML and IO
 * errors into a null result.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser;

import android.graphics.Point;
import android.util.Log;
import android.util.Xml;


import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import android.util.Size;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action.FrameAction;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area.Area;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.Frame;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.FrameReference;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.SearchMode;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.scene.Origin;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.scene.Scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLファイルをパースするためのクラス[for BComic]
 */
public class BComicParser implements IParser {

	/**
	 * Created lazily under the class lock in getInstance. The class holds no other state, so one
	 * instance serves all callers.
	 */
	private static BComicParser sInstance;

	public static synchronized BComicParser getInstance() {
		if (sInstance == null) {
			sInstance = new BComicParser();
		}
		return sInstance;
	}

	/**
	 * 隠蔽コンストラクタ
	 */
	private BComicParser() {
	}

	private Page parseStringInternal(String string) throws IOException, XmlPullParserException {

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(string));
		Page page = null;
		JSONObject jsonObject = null;
		int event = parser.getEventType();
		// Only START_TAG events are handled; parser.next() skips every other event. If several
		// info meta tags appear, each builds a new Page and the last one is returned. With none,
		// page stays null.
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				// Collects attributes by name so later lookups do not depend on their order; a
				// repeated name keeps the last value.
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (name.equalsIgnoreCase("meta")) {
					if (map.containsKey("name")) {
						if (map.get("name").equals("bcomic-info") || map.get("name").equals("bbook-info")) {
							try {
								jsonObject = new JSONObject(map.get("content"));
								// The Page exists as soon as the JSON parses. A later missing key
								// throws JSONException, caught below, which leaves a partly filled
								// Page that is still returned.
								page = new Page();
								page.setPageNum(jsonObject.getInt("index"));
								// "imgpath" wins when present and not null. Otherwise "imgname" is
								// required, and its absence ends this meta's parsing through
								// JSONException.
								if (jsonObject.has("imgpath") && !jsonObject.isNull("imgpath")) {
									page.setImagePath(jsonObject.getString("imgpath"));
								} else {
									page.setImagePath(jsonObject.getString("imgname"));
								}
								page.setImageID(jsonObject.getString("imgid"));

								int width = jsonObject.getInt("width");
								int height = jsonObject.getInt("height");
								Size size = new Size(width, height);
								page.setSize(size);
								// With an empty directory, getImageFullPath resolves the image
								// path from the root and then strips the leading separator.
								page.setReferenceDirectory("");

								// areas
								if (jsonObject.has("areas") && !jsonObject.isNull("areas")) {
									JSONArray array = jsonObject.getJSONArray("areas");
									ArrayList<Area> areas = new ArrayList<Area>();
									for (int i = 0; i < array.length(); i++) {
										String shape = ((JSONObject) array.get(i)).getString("shape");
										JSONArray coords = ((JSONObject) array.get(i)).getJSONArray("coords");
										Log.d("BComicParser", "shape:" + shape + ", coords:" + coords.toString());
										Area area = Area.create(shape, coords);
										FrameAction frameAction = new FrameAction();
										try {
											int targetPageNum = page.getPageNum();
											if (((JSONObject) array.get(i)).getJSONObject("action").has("page")) {
												targetPageNum = ((JSONObject) array.get(i)).getJSONObject("action").getInt("page");
											}
											int targetFrameIndex = ((JSONObject) array.get(i)).getJSONObject("action").getInt("frame");
											frameAction.reference = new FrameReference(targetPageNum, targetFrameIndex);
										} catch (Exception e) {
											int targetPageNum = page.getPageNum();
											frameAction.reference = new FrameReference(targetPageNum, i);
										}
										area.setAction(frameAction);
										areas.add(area);
									}
									page.setAreas(areas);
								}

								// frame
								if (jsonObject.has("frames") && !jsonObject.isNull("frames")) {
									JSONArray array = jsonObject.getJSONArray("frames");
									ArrayList<Frame> frames = new ArrayList<Frame>();
									for (int i = 0; i < array.length(); i++) {
										Log.d("BComicParser", "frame:" + ((JSONObject) array.get(i)).getString("image"));
										Frame frame = new Frame(page);
										frame.setImagePath((((JSONObject) array.get(i)).getString("image")));
										frames.add(frame);
										// The default previous link is frame i-1 on this page. The
										// first frame of any page but page 0 instead points to the
										// previous page in LAST mode: on page 3, frame 0 gets (2,
										// -1, LAST). On page 0 it stays (0, -1, NUMBER).
										FrameReference previous = new FrameReference(page.getPageNum(), i - 1);
										if (i == 0 && (page.getPageNum() != 0)) {
											previous.pageNum = previous.pageNum - 1;
											previous.searchMode = SearchMode.LAST;
										}
										// An explicit "previous" object overrides the frame and
										// forces NUMBER mode, even over the LAST default.
										if (array.getJSONObject(i).has("previous")) {
											JSONObject obj = array.getJSONObject(i).getJSONObject("previous");
											// The page key is optional; without it the default
											// page number is kept.
											if (obj.has("page")) {
												previous.pageNum = obj.getInt("page");
											}
											previous.searchMode = SearchMode.NUMBER;
											previous.frameNum = obj.getInt("frame");
										}
										// The default next link is frame i+1. The last frame
										// points to the following page in FIRST mode, so with 4
										// frames on page 3 the last one gets (4, 4, FIRST).
										FrameReference next = new FrameReference(page.getPageNum(), i + 1);
										if (i == array.length() - 1) {
											next.pageNum = next.pageNum + 1;
											next.searchMode = SearchMode.FIRST;
										}
										// Same rule as for previous: "frame" is required and
										// "page" is optional.
										if (array.getJSONObject(i).has("next")) {
											JSONObject obj = array.getJSONObject(i).getJSONObject("next");
											if (obj.has("page")) {
												next.pageNum = obj.getInt("page");
											}
											next.searchMode = SearchMode.NUMBER;
											next.frameNum = obj.getInt("frame");
										}
										frame.setPrevious(previous);
										frame.setNext(next);

										// scene
										if (array.getJSONObject(i).has("scenes")) {
											JSONArray scenesArray = array.getJSONObject(i).getJSONArray("scenes");
											ArrayList<Scene> scenes = new ArrayList<Scene>();
											for (int j = 0; j < scenesArray.length(); j++) {
												Scene scene = new Scene();
												JSONObject scenesObject = scenesArray.getJSONObject(j);
												// Every parsed scene is centred. x, y and scale are
												// required, and scale is narrowed from double to
												// float.
												scene.setOrigin(Origin.CENTER);
												int x = scenesObject.getInt("x");
												int y = scenesObject.getInt("y");
												scene.setPoint(new android.graphics.Point(x, y));
												scene.setScale((float) scenesObject.getDouble("scale"));
												scenes.add(scene);
											}
											frame.setScenes(scenes);
										}
									}
									page.setFrames(frames);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
			event = parser.next();
		}

		Log.d("BComicParser", page == null ? "null" : page.toString());

		return page;
	}

	@Override
	public Page parseString(String string) {
		try {
			Page page = parseStringInternal(string);
			// Both outcomes, a null page (no info meta tag found) and an XML or IO error, end in
			// the logged error and a null return.
			if (page != null) {
				return page;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("BComicParser", "BComicParse result is null. try EMangaParser");
		return null;
	}
}
