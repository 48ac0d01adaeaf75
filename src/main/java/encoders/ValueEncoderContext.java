/*
 * Chainable sink for a bare string or boolean without a descriptor.
 */
package encoders;

import java.io.IOException;

public abstract interface ValueEncoderContext
{
    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean b) throws IOException;
}
