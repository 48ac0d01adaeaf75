/*
 * Marker type that gives connectivity listeners Glide's LifecycleListener callbacks.
 */
package app.network.lifecycle;

public interface ConnectivityListener extends com.bumptech.glide.manager.LifecycleListener {
}
