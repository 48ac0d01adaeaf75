package f9;

public final class A_2 extends B_2 {
  /**
   * Does nothing.
   */
  @Override
  public final void a() {
  }
}
