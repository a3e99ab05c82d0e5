/*
 * Holds only the text shown on one pager tab.
 */
package app.media.model;

/**
 * One tab of the main pager.
 */
public class TabEntry {
    public String title;
}
