package app.dialog;

/**
 * Menu actions; the order shown in the dialog comes from the array passed to show, not from this
 * order.
 */
public enum ContentsMenuItem {
    // サンプルを読む
    READING_SAMPLE,
    // フォロー予約
    CONTENTS_FOLLOW,
    // タイトルコピー
    CONTENTS_NAME_COPY,
    // SNS共有
    CONTENTS_SHARE,
    // キャンセル
    DIALOG_CANCEL
}
