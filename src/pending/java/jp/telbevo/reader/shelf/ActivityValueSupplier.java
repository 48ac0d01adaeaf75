/*
 * Kotlin Function0 whose invoke returns the result of BSFragmentActivity.getOnCreateLambdaResult()
 * directly.
 */
package jp.telbevo.reader.shelf;

public final class ActivityValueSupplier implements kotlin.jvm.functions.Function0<Object> {
   public final Object invoke() {
      return BSFragmentActivity.getOnCreateLambdaResult();
   }
}
