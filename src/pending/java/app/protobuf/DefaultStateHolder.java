/*
 * Final BaseRenderer subclass whose constructor passes zero to its superclass.
 */
package app.protobuf;

import renderer.BaseRenderer;

public final class DefaultStateHolder extends BaseRenderer {

    public DefaultStateHolder() {
        super(0);
    }
}
