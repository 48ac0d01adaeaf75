/*
 * Builds, once at class load, a table indexed by ViewerTransitionType ordinal where TOUCH holds 1
 * and every other constant holds 0, so a switch can branch on TOUCH alone.
 */
package app.afterreading;

public abstract class ViewerTransitionTypeSwitchMap {

  public static final int[] $SwitchMap$jp$telbevo$reader$viewer$ViewerTransitionType;

  static {
    int[] ordinals = new int[ViewerTransitionType.values().length];
    $SwitchMap$jp$telbevo$reader$viewer$ViewerTransitionType = ordinals;
    try {
      ordinals[ViewerTransitionType.TOUCH.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
  }
}
