/*
 * Declares no members of its own and only gives FormatCheckTask a separate subtype.
 */
package shelf.ui;

public interface ActionEvent extends FormatCheckTask {
}
