/*
 * The base interface that every viewer feature interface extends, each redeclaring isEnable from
 * it.
 */
package app.features;

/**
 * What every viewer feature handed to the common menu answers: whether the open book supports it
 * (ViewerController.isNavigatorEnabled).
 */
public interface ContentsInfo {
    boolean isEnable();
}
