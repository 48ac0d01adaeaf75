/*
 * Holds one constant, AUTH, for routes whose page requires it.
 */
package O6;

/**
 * Whether a route's page needs the signed-in session.
 */
public enum AuthRequirement {
    AUTH
}
