/*
 * Single-method callback that takes one value and returns nothing.
 */
package app.util.functional;

public interface ValueConsumer {

    public void accept(Object value);
}
