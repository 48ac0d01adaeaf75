/*
 * Pairs a fragment and its title with a shelf id and name, as a plain mutable holder with no logic
 * of its own.
 */
package jp.telbevo.reader.shelf;

import androidx.fragment.app.Fragment;

public class ShelfFragmentList {

    private Fragment mFragment = null;
    private String mTitle = null;
    /**
     * Stays -1, with an empty name, until setShelfInfo is called; the constructor never sets
     * either.
     */
    private int shelfId = -1;
    private String shelfName = "";

    public ShelfFragmentList(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }
    public Fragment getFragment() {
        return mFragment;
    }
    public String getTitle() {
        return mTitle;
    }
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }
    public void setTitle(String title) {
        mTitle = title;
    }
    public int getShelfId() {
        return shelfId;
    }
    public String getShelfName() {
        return shelfName;
    }
    /**
     * Id and name are always replaced together, so they cannot be updated separately.
     */
    public void setShelfInfo(int shelfId, String shelfName) {
        this.shelfId = shelfId;
        this.shelfName = shelfName;
    }
}
