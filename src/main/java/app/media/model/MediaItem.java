/*
 * Plain holder that ConfigCallback fills column by column from the cube table; status is never
 * stored and is only set in memory.
 */
package app.media.model;

/**
 * A favourites row of the cube table; star is its key, status its play state.
 */
public class MediaItem {
    public int group;
    public String id;
    public String name;
    public String link;
    public String text;
    public String title;
    public String author;
    public String thumbUrl;
    public String size;
    public String duration;
    public int star;
    public int status = AmuseData.AMUSE_STATUS_STOPPED;
}
