/*
 * Who raised an access error; DialogButtonListener routes its first button by it.
 */
package app.storage;

public enum CallerSource {
    INITIAL_VALUE,
    BOOKSHELF_CALLING,
    BOOKCONFIG_CALLING
}
