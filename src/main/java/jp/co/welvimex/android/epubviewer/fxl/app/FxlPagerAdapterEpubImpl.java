/*
 * Adapts an EpubFile to the fixed-layout pager. It converts the EPUB's single and spread pages
 * into pager Page objects that hold one EpubImageItemInfo per item. Image paths are resolved only
 * when getInputStream is asked for that image, and the stream is then opened from the EPUB.
 */
package jp.co.welvimex.android.epubviewer.fxl.app;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.adapter.FxlPagerAdapter;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.ImageInfo;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;

/** EPUBデータを扱う場合の実装 */
public class FxlPagerAdapterEpubImpl implements FxlPagerAdapter {
	
	private EpubFile mEpub;
	
	/** コンストラクタ */
	public FxlPagerAdapterEpubImpl(EpubFile epub) {
		mEpub = epub;
	}

	@Override
	public void close() {
		// 特になにもしない
	}
	
	@Override
	public List<Page> getSinglePageList() {
		// Each call builds new Page and info objects, so a path resolved for one list is not
		// shared with lists from other calls.
		List<Page> list = new ArrayList<>();
		for (jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page p: mEpub.getSinglePages()) {
			Page page = convertEpubPageToFxlPage(p);
			list.add(page);
		}
		return list;
	}
	
	@Override
	public List<Page> getSpreadPageList() {
		List<Page> list = new ArrayList<>();
		for (jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page p: mEpub.getSpreadPages()) {
			Page page = convertEpubPageToFxlPage(p);
			list.add(page);
		}
		return list;
	}
	
	@Override
	public InputStream getInputStream(ImageInfo imageInfo) {
		try {
			// EPUB項目の画像なら画像パスを解析する
			if (imageInfo instanceof EpubImageItemInfo) {
				EpubImageItemInfo epubImage = (EpubImageItemInfo)imageInfo;
				// Resolves and caches the path on the info object the first time. Other ImageInfo
				// types must already carry a filepath.
				epubImage.parseImagePathIfNeeded(mEpub);
			}
			
			String imagePath = imageInfo.filepath;
			if (imagePath == null) {
				// A page whose item has no findable image yields null instead of a stream.
				return null;
			}

			InputStream is = mEpub.getInputStream(imagePath);
			return is;
		}
		catch (Exception e) {
			// Any failure while resolving the path or opening the stream is printed and gives
			// null.
			e.printStackTrace();
			return null;
		}
	}
	
	private Page convertEpubPageToFxlPage(jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page p) {
		if (p.isSingle()) {
			Item item = p.getSingleItem();
			EpubImageItemInfo imageInfo = new EpubImageItemInfo(item);
			
			return new Page(imageInfo);
		}
		else {
			// A spread may lack one side. A missing item leaves that side's info null in the Page.
			Item leftItem = p.getLeftItem();
			Item rightItem = p.getRightItem();
			EpubImageItemInfo leftInfo = null;
			EpubImageItemInfo rightInfo = null;
			if (leftItem != null) {
				leftInfo = new EpubImageItemInfo(leftItem);
			}
			if (rightItem != null) {
				rightInfo = new EpubImageItemInfo(rightItem);
			}
			return new Page(leftInfo, rightInfo);
		}
	}
}
