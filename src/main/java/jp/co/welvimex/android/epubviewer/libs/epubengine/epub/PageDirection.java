package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * ページ進行方向を示す列挙型です。
 */
public enum PageDirection {

    /** 右から左です。*/
    RTL,

    /** 左から右です。*/
    LTR,

    /** 明示的な指定がなかったことを示します。*/
    DEFAULT
    ;

    /**
     * ページ進行方向を示す文字列をページ進行方向に変換します。
     * @param direction ページ進行方向を示す文字列
     * @return ページ進行方向 ( 情報がない場合は {@link #DEFAULT} )
     */
    public static PageDirection parse(String direction) {
        // Matching is exact and case-sensitive; "RTL", null or any other value gives DEFAULT.
        if ("rtl".equals(direction)) {
            return RTL;

        } else if ("ltr".equals(direction)) {
            return LTR;

        } else {
            return DEFAULT;
        }
    }

}
