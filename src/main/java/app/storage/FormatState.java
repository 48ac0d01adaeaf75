/*
 * Stages of the access-error flow; showAccessError only proceeds from INITIAL_VALUE.
 */
package app.storage;

public enum FormatState {
    INITIAL_VALUE,
    SHOW_DIALOG_STATE,
    REREGISTRATION_STATE,
    FORMAT_DEMAND_WAIT_STATE,
    FORMAT_PRACTICE_STATE
}
