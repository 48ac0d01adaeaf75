/*
 * Single-method function that turns one Object into another Object.
 */
package app.util.functional;

public interface ValueMapper {

    public Object apply(Object value);
}
