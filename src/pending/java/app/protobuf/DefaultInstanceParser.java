/*
 * Final subclass that hands its one constructor argument unchanged to its superclass.
 */
package app.protobuf;

import com.google.protobuf.w_2;
import com.google.protobuf.z_2;

public final class DefaultInstanceParser extends w_2 {

    public DefaultInstanceParser(z_2 poolOrClassId) {
        super(poolOrClassId);
    }
}
