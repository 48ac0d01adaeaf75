package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BSFragmentActivity;

/**
 * リソースIDの文字列を表示するアダプター
 */
public final class ResourceListAdapter extends BaseAdapter {
    public final Context context;
    public final int[] labelIds;

    /**
     * コンストラクタ
     *
     * @param labelIds
     *            [in] 表示するリソースID
     * @param context
     */
    public ResourceListAdapter(final int[] labelIds, final BSFragmentActivity context) {
        super();
        this.labelIds = labelIds;
        this.context = context;
    }

    /**
     * 表示アイテム数を返します。
     *
     * @return 表示アイテム数
     */
    @Override
    public final int getCount() {
        return this.labelIds.length;
    }

    /**
     * アイテムを返します。
     *
     * @param position
     *            [in] アイテムのポジション
     * @return アイテム
     */
    @Override
    public final Object getItem(final int position) {
        String item = null;

        int labelId = this.labelIds[position];
        item = this.context.getString(labelId);
        return item;
    }

    /**
     * アイテムIDを返します。
     *
     * @param position
     *            [in] アイテムのポジション
     * @return アイテムID
     */
    @Override
    public final long getItemId(final int position) {
        return position;
    }

    /**
     * 表示ビューを返します。
     *
     * @param convertView [in] 表示するビュー
     * @param position [in] アイテムポシジョン
     * @param parent [in] parent
     * @return 表示ビュー
     */
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        /**
         * convertView is null generate list item define XLM
         */
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses convertView when the list supplies one, and inflates only on first use.
            convertView = inflater.inflate(R.layout.layout_resource_grayout, null);
        }

        String res = (String) this.getItem(position);

        // getString returns text for a valid id, so this check matters only if getItem changes.
        if (null != res) {
            TextView tv = (TextView) convertView.findViewById(R.id.mixed_text);
            tv.setTextColor(Color.BLACK);
            tv.setText(res);
        }
        return convertView;
    }
}
