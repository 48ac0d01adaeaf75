/*
 * Declares the marker calls a viewer offers: a jump to one MarkerModel, and markerRenewal, which
 * takes no arguments.
 */
package app.feature;

import jp.telbevo.reader.model.MarkerModel;

/**
 * A viewer's access to jumping to a marker, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface MarkerFeature extends app.features.ContentsInfo {
    boolean isEnable();
    void jumpToMarker(MarkerModel markerOffset);
    void markerRenewal();
}
