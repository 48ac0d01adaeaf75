/*
 * DRM setup states, each with an integer id: negative ids for failure or reset, zero for no state,
 * and positive ids running from pre-initialization to ready to license.
 */
package app.storage;

public enum MarlinState {
    RESET_TO_LICENSE(-2),
    FAILED_TO_LICENSE(-1),
    NO_STATE(0),
    PRE_INITIALIZE(1),
    SETUP_INITIALIZE(2),
    SETUP_PROXY(3),
    SETUP_PERSONALIZE(4),
    READY_TO_BB_LICENSE(5),
    REGISTER_BB_LICENSE(6),
    UNREGISTER_BB_LICENSE(7),
    READY_TO_LICENSE(8);
    
    private final int id;

    /**
     * Linear search by id; an unknown id returns NO_STATE instead of throwing.
     */
    public static MarlinState valueOf(int id) {
        for (MarlinState s : values()) {
            if (s.getId() == id) {
                return s;
            }
        }
        return NO_STATE;
    }

    private MarlinState(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
