package jp.telbevo.reader.shelf;

/**
 * The titles a TitlePageIndicator shows for the pages of its ViewPager's adapter. Written from its
 * implementer, TitleFragmentAdapter.
 */
public interface TitleProvider {

    /**
     * @param position a page of the pager
     * @return the shelf name shown for that page
     */
    String getShelfName(int position);
}
