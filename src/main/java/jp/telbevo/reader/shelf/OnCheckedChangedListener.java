package jp.telbevo.reader.shelf;

/**
 * チェック変更Listener
 */
public interface OnCheckedChangedListener {
    /**
     * 選択Listener
     * @param position リスト位置
     * @param checked true:選択 false:非選択
     */
    void onCheckedChanged(int position, boolean checked);
}
