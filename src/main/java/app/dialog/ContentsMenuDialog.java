/*
 * Shows the action menu for one book as a dialog whose list rows come from a requested set of menu
 * items, filtered by whether the book has a sample. show() records in itemActions which action
 * sits at each row, then hands itself to ContentsMenuItemListener, which reads that map at click
 * time to dispatch the tap. One shared instance comes from getInstance(), so each show() replaces
 * the map and hasSample left by the previous one.
 */
package app.dialog;

import app.alert.AlertDialogFactory;
import app.display.StringUtil;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.BSFragmentActivity;

// コンテンツメニューダイアログ
public final class ContentsMenuDialog {

    /**
     * Created lazily by getInstance() and reused after that.
     */
    public static ContentsMenuDialog instance;

    /**
     * Default full item set that callers can pass to show(). Its order becomes the row order,
     * except the cancel entry, which show() always puts last.
     */
    public final ContentsMenuItem[] menuItems = {
            // サンプルを読む
            ContentsMenuItem.READING_SAMPLE,
            // コピー表示
            ContentsMenuItem.CONTENTS_NAME_COPY,
            // SNSで共有
            ContentsMenuItem.CONTENTS_SHARE,
            // フォロー予約
            ContentsMenuItem.CONTENTS_FOLLOW,
            // キャンセル
            ContentsMenuItem.DIALOG_CANCEL
    };
    // key : position value : action
    public HashMap itemActions = null;
    // サンプルフラグ
    public boolean hasSample = false;

    // シングルトン
    public static ContentsMenuDialog getInstance() {

        if (null == instance) {
            instance = new ContentsMenuDialog();
        }

        return instance;
    }

    public void show(
            final BSFragmentActivity activity,
            final BookTitleModel itemData,
            final ContentsMenuItem[] items,
            final TitleMode titleDisplay
    ) {
        // Only the exact string "1" counts as having a sample; null or any other value hides the
        // sample row.
        hasSample = (itemData.getHas_sample() != null && itemData.getHas_sample().equals("1"));
        // 選択肢の配列
        final ArrayList<Integer> idArray = new ArrayList<>();
        int position = 0;
        // Rebuilt on every call because rows shift when the sample row is skipped. Example with
        // menuItems and no sample: 0 copy, 1 share, 2 follow, 3 cancel. With a sample, row 0 is
        // the sample and each later row moves down by one.
        itemActions = new HashMap(); // 毎回リセットが必要
        // position counts only the rows actually added, so the keys stay 0 to n-1, matching the
        // list rows and the order of idArray.
        for (final ContentsMenuItem item : items) {
            switch (item) {
                case READING_SAMPLE:
                    // サンプルなしだったときのハズレ対応
                    if (hasSample) {
                        itemActions.put(position, ContentsMenuItem.READING_SAMPLE);
                        position++;
                        idArray.add(R.string.text_sample_reading);
                    }
                    break;
                case CONTENTS_NAME_COPY:
                    itemActions.put(position, ContentsMenuItem.CONTENTS_NAME_COPY);
                    position++;
                    idArray.add(R.string.text_copy_contents_name);
                    break;
                case CONTENTS_SHARE:
                    itemActions.put(position, ContentsMenuItem.CONTENTS_SHARE);
                    position++;
                    idArray.add(R.string.contents_share_sns);
                    break;
                case CONTENTS_FOLLOW:
                    itemActions.put(position, ContentsMenuItem.CONTENTS_FOLLOW);
                    position++;
                    idArray.add(R.string.text_follow_edelweiss);
                    break;
                // A DIALOG_CANCEL in the input also lands here; the single cancel row is added
                // after the loop, with a key equal to the number of rows before it.
                default:
                    // 他のパターンは無視
                    break;
            }
        }
        // キャンセル
        itemActions.put(position, ContentsMenuItem.DIALOG_CANCEL);
        idArray.add(R.string.cancel);

        // Unboxed into an int[] of string ids for ResourceListAdapter, one id per row.
        final int[] idArray2 = new int[idArray.size()];
        for (int i = 0; i < idArray.size(); i++) {
            idArray2[i] = idArray.get(i);
        }
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.contents_menu, null);
        // ダイアログを描画
        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(activity);
        // Set by titleDisplay below. TITLE_VOL_NAME uses the contents name, or the last volume
        // name when that is empty; TITLE_NAME uses the plain title. The same text is later used
        // for copy and share.
        String title = null;

        // モードによってタイトルの表示を変える
        switch (titleDisplay) {
            // タイトル、巻数名
            case TITLE_VOL_NAME:
                // 巻数名あり
                if (!itemData.getContentsName().isEmpty()) {
                    title = itemData.getContentsName();
                    // 巻数名なし
                } else {
                    title = itemData.getLastVolName();
                }
                break;
            // タイトル名
            case TITLE_NAME:
                title = itemData.getTitle();
                break;
        }

        builder.setTitle(title);
        final StringBuilder message = new StringBuilder();
        message.append(StringUtil.formatAuthorName(itemData.getAuthorName()));
        // The publisher goes on its own line only when it is not empty; otherwise the message is
        // just the formatted author name.
        message.append(itemData.getPublisherName().isEmpty() ? "" : "\n" + itemData.getPublisherName());
        builder.setMessage(message.toString());

        final ListView listView = (ListView) view.findViewById(R.id.contents_menu_resource_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setScrollingCacheEnabled(false);

        // 選択肢の表示
        final ResourceListAdapter resourceListAdapter = new ResourceListAdapter(idArray2, activity);
        listView.setAdapter(resourceListAdapter);
        final AlertDialog dialog = builder.create();
        // 巻数が空の場合、最新巻を取得
        if (itemData.getVolNo().isEmpty()) {
            itemData.setVolNo(itemData.getLastVolNo());
        }
        // Read after the fallback above and fixed into the listener, which also gets this instance
        // so it can look up itemActions at click time.
        final String titleId = itemData.getTitleID();
        final String volNo = itemData.getVolNo();
        // メニュー内容をクリックしたとき
        listView.setOnItemClickListener(new ContentsMenuItemListener(
                this,
                activity,
                titleId,
                volNo,
                dialog,
                title
        ));

        // The list becomes the dialog content; a tap outside closes the menu without choosing a
        // row.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(listView);
        dialog.show();
    }
}
