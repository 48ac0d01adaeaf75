/*
 * Subclass of DrmThreadLocks that passes 0 to the inherited constructor and adds nothing else.
 */
package app.sync.callbacks;

import app.protobuf.DrmThreadLocks;

public final class DefaultSetup extends DrmThreadLocks {
    public DefaultSetup() {
        super(0);
    }
}
