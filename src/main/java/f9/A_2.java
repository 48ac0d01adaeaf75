/*
 * An okio Timeout whose throwIfReached never throws, so no deadline ever fires.
 */
package f9;

public final class A_2 extends okio.Timeout {
  /**
   * Does nothing.
   */
  @Override
  public final void throwIfReached() {
  }
}
