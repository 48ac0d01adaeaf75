package app.feature;

/**
 * A viewer configuration value of an item.
 */
public class ConfigValue {
}
