package app.model;

/** ビューア状態スイッチマップクラス */
public abstract class ViewerSwitchMap {
}
