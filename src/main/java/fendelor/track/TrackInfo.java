package fendelor.track;

/**
 * Displays additional informations for a Track,
 * like graphs.
 */

public interface TrackInfo {
    /**
     * TrackGraph treats pos as a distance along the track.
     */
    public void setPos(float pos);
}
