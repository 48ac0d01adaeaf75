package app.closure;

/**
 * Common base of the size specs (SizeUnspecified, PackedSize, PackedSizeFlag, SizeWithStart):
 * the first commit names it as their superclass and gives it no members.
 */
public abstract class SizeSpec {
}
