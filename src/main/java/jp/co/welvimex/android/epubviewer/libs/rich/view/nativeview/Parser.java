/*
 * Static helpers that turn DOM attributes and JSON metadata strings into plain Java collections
 * for the element classes. When the input is null or malformed, each method returns an empty or
 * partly filled result instead of throwing.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * HTML（とPOPUP）パーサ
 */
class Parser {
	private static final String LOG_TAG = Parser.class.getSimpleName();

	/**
	 * attributeをhashに変換する
	 * 
	 * @param node ノード
	 * @return attributeのハッシュマップ
	 */
	public static HashMap<String, String> attrs2hash(Node node)
	{
		HashMap<String, String> attrs = new HashMap<String, String>();
		String nodeName = null;
		String nodeValue = null;

		// Attribute names lose their namespace prefix. Two attributes that differ only in prefix
		// therefore collide, and the later one wins.
		NamedNodeMap map = node.getAttributes();
		if( map != null){
			for( int i=0 ; i<map.getLength() ; i++){
				nodeName = getNodeNameWithoutNamespace(map.item(i));
				nodeValue = map.item(i).getNodeValue();
				attrs.put(nodeName, nodeValue);
				LogUtil.v(LOG_TAG, "find attribute " + nodeName + "=" + nodeValue);
			}
		}
		return attrs;

	}
	/**
	 * Get Nodename
	 * 
	 * @param node ノード
	 * @return 名前空間のないノード名
	 */
	protected static String getNodeNameWithoutNamespace(Node node) {
		// Only the text up to the first colon is removed; for example a:b:c becomes b:c.
		String headName = node.getNodeName();
		if (headName.contains(":")) {
			headName = headName.substring(headName.indexOf(":") + 1);
		}
		return headName;
	}

	/**
	 * JSON オブジェクト形式の文字列をハッシュに変換する
	 * 
	 * @return キーと値のハッシュマップ
	 */
	public static HashMap<String, String> json2hash(String metadata)
	{
		HashMap<String, String> hash = new HashMap<String, String>();

		try {
			// A null string yields an empty map. Every value is cast to String, so a number or
			// nested object throws, and the keys copied before it are returned.
			if (metadata != null) {
				JSONObject jobj = new JSONObject(metadata);
				Iterator<?> it = jobj.keys();
				while (it.hasNext()) {
					String key = (String)it.next();
					hash.put(key, (String)jobj.get(key));
				}
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		return hash;
	}

	/**
	 * メタデータの "popups" 配列から POPUP名をとりだす
	 * 
	 * @return POPUP名のリスト
	 */
	public static String[] meta2popups(String metadata)
	{
		List<String> list = new ArrayList<String>();

		try {
			if (metadata != null) {
				JSONObject all = new JSONObject(metadata);
				// A missing popups key or a non-JSON string is logged and gives an empty array;
				// entries read before a failure are kept.
				JSONArray array = all.getJSONArray("popups");
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		return list.toArray(new String[0]);
	}


}
