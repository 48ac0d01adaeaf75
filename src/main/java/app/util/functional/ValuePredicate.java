/*
 * Single-method test that answers true or false for a given value.
 */
package app.util.functional;

public interface ValuePredicate {

  public boolean test(Object value);
}
