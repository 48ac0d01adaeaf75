/*
 * A no-argument function whose result depends on the id fixed at construction. Ids 0 and 1 return
 * the fragment's activity via requireActivity, which throws when the fragment has no activity. Any
 * other id returns the fragment itself.
 */
package app.shelf2;

public final class ProfileHost implements kotlin.jvm.functions.Function0 {
   public final int id;
   public final SearchShelfFragment owner;

   public ProfileHost(SearchShelfFragment owner, int id) {
      this.id = id;
      this.owner = owner;
   }

   public final Object invoke() {
      switch (this.id) {
         case 0:
            return this.owner.requireActivity();
         case 1:
            return this.owner.requireActivity();
         case 2:
            return this.owner;
         default:
            return this.owner;
      }
   }
}
