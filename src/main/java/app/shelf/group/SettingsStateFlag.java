/*
 * Empty sub-interface of StateMarker, usable only as a type tag.
 */
package app.shelf.group;

public interface SettingsStateFlag extends StateMarker{
        }
