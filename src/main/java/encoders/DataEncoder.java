/*
 * Marker interface that adds nothing to ObjectEncoder and only narrows the type.
 */
package encoders;

public abstract interface DataEncoder
        extends ObjectEncoder
{
}
