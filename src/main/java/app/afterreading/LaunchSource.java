/*
 * Lists the two places a viewer can be launched from: store or bookshelf.
 */
package app.afterreading;

public enum LaunchSource {
	FROM_STORE,
	FROM_BOOKSHELF,
}
