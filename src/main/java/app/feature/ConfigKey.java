package app.feature;

/**
 * A viewer configuration item (the key a setting is read and written under).
 */
public class ConfigKey {
}
