/*
 * Stateless size variant, shared through its single static instance.
 */
package app.closure;

public final class SizeUnspecified extends SizeSpec {

    public static final SizeUnspecified instance = new SizeUnspecified();
}
