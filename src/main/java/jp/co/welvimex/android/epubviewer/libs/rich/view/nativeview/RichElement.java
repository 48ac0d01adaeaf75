/*
 * Base view for each element of the rich page tree. It reads the position, size and layer
 * attributes shared by all elements and scales them through WindowSize. It then hands off to the
 * subclass's init, applies the text size setting, and builds child elements recursively from the
 * child nodes. create maps a node name to a concrete subclass and returns null for anything else,
 * so text and unknown nodes are skipped. Positions are kept in mPosX/mPosY and applied with layout
 * on every draw and setPosition.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionListener;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.WindowSize;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rich ePub の各 Element の基本クラス
 *
 */
public abstract class RichElement extends FrameLayout {

	private static final String LOG_TAG = RichElement.class.getSimpleName();
	/** EPubFile */
	protected final IRichEpubFile mEpub;
	/** WindowSize */
	protected final WindowSize mWindowSize;
	/** ベース URL */
	protected final String mBaseUrl;
	/** レイヤー（Z インデックス） */
	protected int mZIndex;
	/** レイアウト上のX 座標 */
	protected int mPosX;
	/** レイアウト上のY 座標 */
	protected int mPosY;
	/** レイアウト上の幅 */
	protected int mWidth;
	/** レイアウト上の高さ */
	protected int mHeight;
	/** オリジナルのX 座標 */
	protected int mOriginalPosX;
	/** オリジナルのY 座標 */
	protected int mOriginalPosY;
	/** オリジナルの幅 */
	protected int mOriginalWidth;
	/** オリジナルの高さ */
	protected int mOriginalHeight;
	/** 親 Element */
	protected RichElement mParent;
	/** 子 Element */
	protected ArrayList<RichElement> mChildren;

	/** ジェスチャーリスナ */
	protected PageViewGestureListener mGestureListener;
	/** RichActionListener */
	protected RichActionListener mListener;

	/**
	 * コンストラクタ
	 *
	 * @param context Activity
	 * @param obj ネイティブオブジェクト
	 * @param node ノード
	 */
	public RichElement(Context context, INativeObject obj, Node node)
			throws FileNotFoundException {
		super(context);

		mChildren = new ArrayList<RichElement>();
		mEpub = obj.getEpubFile();
		mWindowSize = obj.getWindowSize();
		mBaseUrl = obj.getBaseUrl();
		mGestureListener = obj.getGestureListener();

		// 位置系の設定
		HashMap<String, String> map = Parser.attrs2hash(node);
		// position is "x,y" in content units. Fewer than two numbers or non-integers throw out of
		// the constructor, and create catches this and drops the element.
		if (map.get("position") != null) {
			String[] pos = map.get("position").split(",");
			Point point = mWindowSize.calcPoint(Integer.valueOf(pos[0]),
					Integer.valueOf(pos[1]));
			mOriginalPosX = point.x;
			mOriginalPosY = point.y;
		}

		// サイズ系の設定
		if (map.get("size") != null) {
			// size is "width,height", with each side scaled separately by calcSize; without the
			// attribute both stay 0.
			String[] pos = map.get("size").split(",");
			mOriginalWidth = mWindowSize.calcSize(Integer.valueOf(pos[0]));
			mOriginalHeight = mWindowSize.calcSize(Integer.valueOf(pos[1]));
		}

		// layer is used as given, with no scaling.
		if (map.get("layer") != null) {
			// レイヤーの指定
			mZIndex = Integer.valueOf(map.get("layer"));
		}

		// 再描画を有効にする
		setWillNotDraw(false);

		// Current position and size start equal to the scaled originals; subclasses move
		// mPosX/mPosY later while the originals stay as anchors.
		mPosX = mOriginalPosX;
		mPosY = mOriginalPosY;

		mWidth = mOriginalWidth;
		mHeight = mOriginalHeight;

		LogUtil.v(LOG_TAG, "X=" + mPosX + ", Y=" + mPosY + ", W=" + mWidth
				+ ", H=" + mHeight);

		// Element独自の初期化処理
		init(node);

		// 文字列設定の適用
		applyTextSize(obj.getSetting().getTextSize());

		// Recursively create child elements
		if (node.hasChildNodes()) {
			// Every child node goes through create, and those it cannot turn into an element are
			// left out. Children are built after init, so a subclass cannot see them during init.
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				RichElement el = create(context, obj, children.item(i));
				if (el != null) {
					addElement(el);
				}
			}
		}
	}

	/**
	 * テキストサイズの適用
	 */
	public boolean applyTextSize(WebSettings.TextSize size) {
		// no-op
		return false;
	}

	/**
	 * Factory method
	 * 
	 * @param context context
	 * @param obj ネイティブオブジェクト
	 * @param node ノード
	 * @return 生成した Element、未対応または生成に失敗した場合は null
	 */
	public static RichElement create(Context context, INativeObject obj, Node node) {

		// Any exception from a constructor, including a missing resource, is logged and leads to
		// null, the same as an unknown name.
		RichElement ret = null;
		String name = Parser.getNodeNameWithoutNamespace(node);
		LogUtil.v(LOG_TAG, "nodename = " + name);

		try {
			if ("rotatable".equals(name)) {
				ret = new RotatableContentElement(context,obj,node);
			} else if ("panorama".equals(name)) {
				ret = new PanoramaContentElement(context,obj,node);
			} else if ("tap".equals(name)) {
				ret = new TapMarkElement(context,obj,node);
			} else if ("standard".equals(name)) {
				ret = new StandardElement(context,obj,node);
			} else if ("raw".equals(name)) {
				ret = new RawElement(context,obj,node);
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		if (ret == null) {
			LogUtil.w(LOG_TAG, "Unsupported element " + name);
		}
		return ret;
	}

	/**
	 * Adds the specified child element by setting its parent.
	 * 
	 * @param element
	 */
	public void addElement(RichElement element) {
		// Sets the parent link and records the child in mChildren. It also attaches the child as a
		// view, so FrameLayout draws it and passes touches to it.
		element.mParent = this;
		mChildren.add(element);
		addView(element);
	}

	/**
	 * 描画
	 */
	@Override
	public void draw(Canvas canvas) {
		// Bounds come from mPosX/mPosY and mWidth/mHeight on every frame.
		layout(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);
		super.draw(canvas);
	}

	/**
	 * Z インデックスを返す
	 */
	public int getZIndex() {
		return mZIndex;
	}

	/**
	 * Set listener
	 * 
	 * @param listener
	 */
	public void setListener(RichActionListener listener) {
		mListener = listener;

		// Passes the listener down the whole tree; children added afterwards do not get it until
		// this is called again.
		for (RichElement child : mChildren) {
			child.setListener(mListener);
		}
	}

	/**
	 * 初期化処理
	 *
	 * @param node ノード
	 */
	protected abstract void init(Node node) throws FileNotFoundException;

	/**
	 * 位置の設定
	 * @param x X 座標
	 * @param y Y 座標
	 */
	public void setPosition(int x, int y) {
		// Updates the layout at once and asks for a redraw. PanoramaContentElement calls this on
		// its children from its own draw.
		mPosX = x;
		mPosY = y;
		layout(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);
		invalidate();
	}

}
