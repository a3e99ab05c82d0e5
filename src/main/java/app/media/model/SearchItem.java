/*
 * Filled from one entry of SearchResponse.items, with isPlaying holding an AmuseData state;
 * validate throws IllegalStateException when id or name is null, so callers can reject incomplete
 * entries.
 */
package app.media.model;

/**
 * One file of a search result, as the API lists it.
 */
public class SearchItem {
    public String id;
    public String name;
    public long size;
    public int isPlaying = AmuseData.AMUSE_STATUS_STOPPED;

    /**
     * Throws when the API left out the id or the name.
     */
    public void validate() {
        if (id == null || name == null) {
            throw new IllegalStateException("search item without id or name");
        }
    }
}
