/*
 * Enumerates a two-valued on/off switch state, with ON first.
 */
package app.model;

/** ON/OFFスイッチ状態列挙型 */
public enum SwitchState {
    ON,
    OFF,
}
