package jp.telbevo.reader.shelf;

/**
 * Supplier whose invoke always returns the activity's on-create lambda result.
 */
public final class ActivityValueSupplier implements app.functions.Supplier {
   public final Object invoke() {
      return BSFragmentActivity.getOnCreateLambdaResult();
   }
}
