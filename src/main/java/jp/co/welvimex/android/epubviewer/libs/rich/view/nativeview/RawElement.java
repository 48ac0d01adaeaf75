/*
 * Shows the text of its node in a black, scrollable TextView that fills the element's box. The
 * reader's text size setting is mapped onto fixed font sizes.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileNotFoundException;

import org.w3c.dom.Node;

/**
 * html:rawのようなテキスト表示をする Element
 *
 */
class RawElement extends RichElement {

	private TextView mTextView;

	/**
	 * コンストラクタ
	 *
	 * @param context Activity
	 * @param obj ネイティブオブジェクト
	 * @param node ノード
	 * @throws FileNotFoundException 
	 */
	public RawElement(Context context, INativeObject obj, Node node) throws FileNotFoundException {
		super(context,obj,node);
	}

	/**
	 * 初期化処理
	 */
	@Override
	protected void init(Node node) {
		// Only the first child node's value is shown, so the text must be the node's first child.
		String rawtext = node.getFirstChild().getNodeValue();
		mTextView = new TextView(getContext());
		mTextView.setText(rawtext);
		mTextView.setTextColor(Color.BLACK);
		ScrollView sv = new ScrollView(getContext());
		// mWidth and mHeight are already set, because the base constructor reads the size
		// attribute before calling init.
		sv.setLayoutParams(new ViewGroup.LayoutParams(mWidth,mHeight));
		sv.addView(mTextView);
		addView(sv);
	}

	/**
	 * テキストサイズの適用
	 */
	@Override
	public boolean applyTextSize(WebSettings.TextSize size) {
		// Called from the base constructor right after init, so mTextView exists by then. Sizes
		// run from 10 to 26 sp in steps of 4; any other value returns false and leaves the size
		// unchanged.
		switch (size) {
		case LARGEST: {
			mTextView.setTextSize(26.0f);
			return true;
		}
		case LARGER: {
			mTextView.setTextSize(22.0f);
			return true;
		}
		case NORMAL: {
			mTextView.setTextSize(18.0f);
			return true;
		}
		case SMALLER: {
			mTextView.setTextSize(14.0f);
			return true;
		}
		case SMALLEST: {
			mTextView.setTextSize(10.0f);
			return true;
		}
		}
		return false;
	}

}
