/*
 * Supplies the shared ValueSerializer instance typed as a KSerializer of Object.
 */
package coroutines;

import app.validation2.KSerializer;

public final class SerializerHolder {

    public SerializerHolder() {
    }

    public final KSerializer<Object> serializer() {
        return ValueSerializer.INSTANCE;
    }
}
