/*
 * Single-method contract that encodes an object against a context and may throw IOException.
 */
package encoders;

import java.io.IOException;

public abstract interface ObjectEncoder
{
    void encode(Object object, Object context) throws IOException;
}
