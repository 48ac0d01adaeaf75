/*
 * Declares an empty public class with no fields or methods.
 */
package jp.co.welrirel.android.xmdf;

public class SoundControlCommandInfo {
}
