/*
 * Mutable holder for a composing flag, an input change and a last edit time.
 */
package app.closure;

public final class EditTextState extends app.workdb.CollectionsUtil {

    public boolean composing;
    public pointer.InputChange textLayout;
    public long lastEditTime;
}
