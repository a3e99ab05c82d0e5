/*
 * items stays null when the answer has no items key.
 */
package app.media.model;

import java.util.List;

/**
 * The API's answer to a search: {"items":[{"id":..,"name":..,"size":..}]}.
 */
public class SearchResponse {
    public List<SearchItem> items;
}
