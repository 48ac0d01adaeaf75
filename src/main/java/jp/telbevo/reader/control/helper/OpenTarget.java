/*
 * Two-valued choice between CONTENTS and RESUME, mapped to case labels in ViewerSwitchMaps.
 */
package jp.telbevo.reader.control.helper;

public enum OpenTarget {
    CONTENTS,
    RESUME
}
