package Q8;

/**
 * Implementers take a context, capacity and overflow setting and return a P8.h_2.
 */
public interface v_2 extends P8.h_2 {
   P8.h_2 c(s8.h_2 context, int capacity, O8.a_2 overflow);
}
