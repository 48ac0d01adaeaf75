/*
 * Classifies viewer URLs by path as image or text viewer and reports whether moving from one URL
 * to another switches viewer type.
 */
package jp.telbevo.reader.util.web


import android.net.Uri

import java.util.ResourceBundle

/**
 * BIBとBINB/アニメリフローの間の遷移を検知するクラス
 *
 * Activity参照は持たず、URL判定のみを担当する。
 */
class BinBUrlCorrector {

    /**
     * URL判定結果の列挙型
     */
    enum class ReloadTriggerType {
        NONE,
        TO_IMAGE_VIEWER,  // テキスト→イメージ (BIB→BINB/アニメリフロー)
        TO_TEXT_VIEWER    // イメージ→テキスト (BINB/アニメリフロー→BIB)
    }

    /**
     * 2つのURLを比較して、リロードのトリガータイプを返す
     *
     * @param originalUrl 元のURL
     * @param loadUrl 読み込むURL
     * @return リロードのトリガータイプ
     */
    fun getTriggerType(originalUrl: String?, loadUrl: String?): ReloadTriggerType {
        // A missing URL on either side never triggers a reload.
        if (originalUrl == null || loadUrl == null) {
            return ReloadTriggerType.NONE
        }

        val originalIsImageViewer = isImageViewer(originalUrl)
        val loadIsImageViewer = isImageViewer(loadUrl)

        // 判定不能はNG
        if (originalIsImageViewer == null || loadIsImageViewer == null) {
            return ReloadTriggerType.NONE
        }

        // For example, a text viewer path followed by an image viewer path gives TO_IMAGE_VIEWER;
        // two paths of the same type give NONE.
        return when (Pair(originalIsImageViewer, loadIsImageViewer)) {
            Pair(false, true) -> ReloadTriggerType.TO_IMAGE_VIEWER  //テキスト→イメージ
            Pair(true, false) -> ReloadTriggerType.TO_TEXT_VIEWER  //イメージ→テキスト
            else -> ReloadTriggerType.NONE
        }
    }

    /**
     * 指定されたURLがBINB/アニメリフローのイメージビューアかどうかを判定する。
     *
     * 完全一致を優先し、次に「部分一致ではなくパスセグメント境界」で配下のみ許可します。
     * （例: "/foo/bar/s" や "/foo/bar/s/x/y" を許可し、"/foo/bar/sysconfig" は誤判定しない）
     *
     * @return true = ImageViewer(s), false = TextViewer(text), null = 判定不能
     */
    private fun isImageViewer(url: String): Boolean? {
        // runCatching turns any parse failure into null; the return inside it leaves isImageViewer
        // with null when the URI has no path.
        return runCatching {
            val path = Uri.parse(url).path ?: return null

            val imagePrefix = IMAGE_VIEWER_PATH_PREFIX
            val textPrefix = B_VIEWER_URL_PART

            // The image check must come first because the image prefix begins with the text
            // prefix, so an image path such as the text prefix plus "/s/x" would also match the
            // text branch.
            when {
                path == imagePrefix || path.startsWith("$imagePrefix/") -> true
                path == textPrefix || path.startsWith("$textPrefix/") -> false
                else -> null
            }
        }.getOrNull()
    }

    companion object {
        // テキストビューア(BIB)のURLパスの一つ。ResourceBundleから取得する
        private val B_VIEWER_URL_PART = "/" + ResourceBundle.getBundle("jp.telbevo.reader.resources.resources").getString("bibviewer").trim()
        // イメージビューア(BINB/アニメリフロー)のURLパスの一つ。
        private const val IMAGE_VIEWER_ID = "/s"
        /**
         * The image prefix is the text prefix followed by "/s".
         */
        private val IMAGE_VIEWER_PATH_PREFIX = B_VIEWER_URL_PART + IMAGE_VIEWER_ID
    }
}
