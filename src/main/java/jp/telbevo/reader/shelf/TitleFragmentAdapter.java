package jp.telbevo.reader.shelf;

import androidx.fragment.app.FragmentManager;

/**
 * TitleFragmentAdapter.<br>
 * <p>
 * Adapter for pager title Fragment.<br>
 */
public class TitleFragmentAdapter extends BSFragmentPagerAdapter implements TitleProvider {

    /**
     * Construct.
     *
     * @param fm       The FragmentManager to use.
     * @param activity Pager activity.
     */
    public TitleFragmentAdapter(FragmentManager fm, BSFragmentActivity activity) {
        super(fm, activity);
    }

    @Override
    public String getShelfName(int position) {
        // The shelf name for a pager position is the same as that page's pager title.
        return getPagerTitle(position);
    }

}
