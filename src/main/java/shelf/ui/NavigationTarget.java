/*
 * An empty subtype of FormatCheckTask that declares no further members.
 */
package shelf.ui;

public interface NavigationTarget extends FormatCheckTask {
}
