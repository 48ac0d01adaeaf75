/*
 * Abstract shared-flow slot; subclasses implement allocating and freeing a slot under lock.
 */
package Q8;

public abstract class d_2 extends kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot<Object> {
   public abstract boolean allocateLocked(Object slot);

   public abstract kotlin.coroutines.Continuation[] freeLocked(Object slot);
}
