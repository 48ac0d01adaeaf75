package app.afterreading;

/**
 * The viewer content kinds. UNDEFINED covers any file type that is not mapped.
 */
public enum ContentsType {
	CONTENTS_TYPE_UNDEFINED,
	CONTENTS_TYPE_ANDROID_XMDF, /* XMDF端末向け */
	CONTENTS_TYPE_ANDROID_EPUB_PAGE, /* Android EPUBリフロー端末向け */
	CONTENTS_TYPE_ANDROID_EPUB_FXL, /* EPUBカラー固定型端末向け */
	CONTENTS_TYPE_ANDROID_EPUB_FXL_BW, /* EPUB白黒固定型端末向け */
	CONTENTS_TYPE_ANDROID_EPUB_AEF, /* EPUB　AEFカラー固定型端末向け */
	CONTENTS_TYPE_ANDROID_EPUB_AEF_BW /* EPUB　AEF白黒固定型端末向け */
}
