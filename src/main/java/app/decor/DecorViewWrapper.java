/*
 * An immutable pair of an owner object and an int kind, which the menu animator and its listener
 * read to reach the owner.
 */
package app.decor;

/**
 * Hands the viewer controller (owner) to the menu animator and its end-of-animation listener;
 * kind tells the owner's role (22: the viewer controller of the menu animator).
 */
public final class DecorViewWrapper {
    public final Object owner;
    public final int kind;

    public DecorViewWrapper(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
