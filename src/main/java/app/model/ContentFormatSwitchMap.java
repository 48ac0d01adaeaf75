package app.model;

/** 書籍フォーマットスイッチマップクラス */
public abstract class ContentFormatSwitchMap {
}
