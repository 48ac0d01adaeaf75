package shelf.ui;

/**
 * Root of the user shelf screen's events (ActionEvent, NavigationTarget, DialogEvent).
 */
public interface FormatCheckTask {
}
