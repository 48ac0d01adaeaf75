/*
 * A flow whose fuse call returns a flow built with given context, capacity and overflow settings.
 */
package Q8;

public interface v_2 extends kotlinx.coroutines.flow.Flow {
   kotlinx.coroutines.flow.Flow fuse(kotlin.coroutines.CoroutineContext context, int capacity, kotlinx.coroutines.channels.BufferOverflow overflow);
}
