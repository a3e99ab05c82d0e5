/*
 * Int codes kept in status fields; stopped, 0, is every item's default.
 */
package app.media.model;

/**
 * Play states of a list row.
 */
public class AmuseData {
    public static final int AMUSE_STATUS_STOPPED = 0;
    public static final int AMUSE_STATUS_PLAY = 1;
    public static final int AMUSE_STATUS_PAUSE = 2;
}
