/*
 * Holds one BSFragmentActivity reference in a final field that is set once at construction.
 */
package jp.telbevo.reader.shelf;

public final class ActivityHolder {
   public final BSFragmentActivity activity;

   public ActivityHolder(BSFragmentActivity activity) {
      this.activity = activity;
   }
}
