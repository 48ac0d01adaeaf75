/*
 * Recommended user actions for an error, each tied to an integer id from 0 to 7 in declaration
 * order and returned by getId().
 */
package app.storage;

public enum RecommendationType {
    RECOMMEND_TRY_AGAIN(0),
    RECOMMEND_REINSTALL(1),
    RECOMMEND_CHECK_NETWORK(2),
    RECOMMEND_CONTACT_SUPPORT(3),
    RECOMMEND_REFRESH_CONTENT(4),
    RECOMMEND_FIX_DRM(5),
    RECOMMEND_GOTO_BROWSER(6),
    RECOMMEND_REBOOT(7);
    
    private final int id;

    private RecommendationType(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
