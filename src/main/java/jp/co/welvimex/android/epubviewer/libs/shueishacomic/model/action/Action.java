/*
 * Empty base type for the action an Area carries; subtypes add the data.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action;

public abstract class Action {
}
