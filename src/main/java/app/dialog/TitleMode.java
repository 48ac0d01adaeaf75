package app.dialog;

// ダイアログのタイトル表示モード
public enum TitleMode {
    // タイトル名
    TITLE_NAME,
    // タイトル、巻数名
    TITLE_VOL_NAME
}
