package app.viewer.indicator;

/**
 * The listener an Indicator holds for its moves (ThumbnailLayoutUpdater); IndicatorView reads the
 * settings view it carries.
 */
public interface ThumbnailCallback {
}
