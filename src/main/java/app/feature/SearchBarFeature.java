/*
 * startSearch and endSearch open and close a search. The next and previous calls take the query
 * string and each return a boolean.
 */
package app.feature;

/**
 * A viewer's access to in-book text search, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface SearchBarFeature extends app.features.ContentsInfo {
    boolean isEnable();
    void startSearch();
    void endSearch();
    boolean nextSearch(String str);
    boolean prevSearch(String str);
}
