package jp.telbevo.reader.shelf.bar;

import java.util.ArrayList;

/**
 * 複数選択リスナー
 */
public interface SelectBarListener 
{
    /**
     * 選択完了時報告
     * @param selectbar 選択バーコントローラ
     * @param ids 選択コンテンツID
     */
    public void onNotifySelectComplete(SelectBarController selectbar, ArrayList<String> ids);
}
