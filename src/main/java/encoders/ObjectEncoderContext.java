/*
 * Chainable sink that records a value under a FieldDescriptor. Every add overload returns a
 * context, and there are typed overloads for long, int, double and boolean.
 */
package encoders;

import java.io.IOException;

public abstract interface ObjectEncoderContext
{
    ObjectEncoderContext add(FieldDescriptor descriptor, Object value) throws IOException;

    ObjectEncoderContext add(FieldDescriptor descriptor, long value) throws IOException;

    ObjectEncoderContext add(FieldDescriptor descriptor, int value) throws IOException;

    ObjectEncoderContext add(FieldDescriptor descriptor, double value) throws IOException;

    ObjectEncoderContext add(FieldDescriptor descriptor, boolean b) throws IOException;
}
