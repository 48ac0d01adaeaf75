package app.model;

/** ページめくりスイッチマップクラス */
public abstract class PageTurnSwitchMap {
}
