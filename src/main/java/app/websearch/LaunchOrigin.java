/*
 * Plain enum of four launch-origin constants, without fields or behaviour.
 */
package app.websearch;

public enum LaunchOrigin {
    
    NONE,
    BOOT,
    SHELF,
    STORE
}
