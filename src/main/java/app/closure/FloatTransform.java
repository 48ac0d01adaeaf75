/*
 * A single-method contract that maps one float value to another float value.
 */
package app.closure;

public interface FloatTransform {
    float transform(float value);
}
