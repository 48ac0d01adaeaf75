/*
 * Binds ShelfSubMenuConfigListItem rows to the shelf_submenu_list_content layout for a ListView.
 * Each getView call reuses the recycled row it is given or inflates a new one. It then resolves
 * the item's label id to text through the stored context and shows or hides the arrow image
 * according to the item's flag.
 */
package jp.telbevo.reader.shelf;

import jp.telbevo.reader.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ShelfSubMenuContentAdapter extends ArrayAdapter<ShelfSubMenuConfigListItem> {
    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public ShelfSubMenuContentAdapter(Context context, List<ShelfSubMenuConfigListItem> configList){
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // ArrayAdapter's default row resource is never used.
        super(context, 0, configList);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if(convertView != null){
            view = convertView;
        } else {
            view = mLayoutInflater.inflate(R.layout.shelf_submenu_list_content,parent, false);
        }

        ShelfSubMenuConfigListItem item=(ShelfSubMenuConfigListItem)getItem(position);

        TextView textView = (TextView)view.findViewById(R.id.content_list_text);
        String contentMsg = mContext.getString(item.getConfigTitle());
        textView.setText(contentMsg);

        ImageView contentImage = (ImageView)view.findViewById(R.id.content_list_image);
        // Both branches set the visibility because a recycled row keeps whatever visibility the
        // previous item gave it.
        if (item.isIsDisplayArrow()) {
            contentImage.setVisibility(View.VISIBLE);
        } else {
            contentImage.setVisibility(View.GONE);
        }

        return view;
    }

}
