/*
 * The three ways getUserAgentType can say a URL should be opened.
 */
package app.storage;

public enum UserAgentType {
    DEFAULT_UA,
    CUSTOM_UA,
    OUTSITE_BROWER;
}
