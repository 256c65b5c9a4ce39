/*
 * Holds one web photo search page, built by its nested deserializer. The deserializer reads the
 * JSON by hand, key by key, rather than by field names, so missing keys become defaults: zero
 * counts, an empty photo list inside a present search result, or null. The getters hand those
 * values out as they are. getCollages() turns a missing search result into an empty list, for
 * callers that iterate.
 */
package com.garviria.renrenex.api.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * A page of the back end's web photo search: "search_result" (the photos, their offset, the
 * total and the next page's URL), the "term" searched and suggested "tags". A response without
 * "search_result" has a null one.
 */
public class CBCollagesResponse {

    private final SearchResult searchResult;
    private final String term;
    private final String[] tags;
    private final CollageDetail collageDetail;

    /**
     * The three-argument form leaves collageDetail null.
     */
    public CBCollagesResponse(SearchResult searchResult, String term, String[] tags) {
        this(searchResult, term, tags, null);
    }

    public CBCollagesResponse(SearchResult searchResult, String term, String[] tags, CollageDetail collageDetail) {
        this.searchResult = searchResult;
        this.term = term;
        this.tags = tags;
        this.collageDetail = collageDetail;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    /** The photos of this page; null without a search result. */
    public List<WebPhoto> getPhotos() {
        return searchResult == null ? null : searchResult.getPhotos();
    }

    /** The photos to show; empty without a search result. */
    public List<WebPhoto> getCollages() {
        List<WebPhoto> photos = getPhotos();
        return photos == null ? Collections.emptyList() : photos;
    }

    public String getTerm() {
        return term;
    }

    public String[] getTags() {
        return tags;
    }

    /** The promoted item of this page; null when the page has none. */
    public CollageDetail getCollageDetail() {
        return collageDetail;
    }

    public static class SearchResult {
        private final List<WebPhoto> photos;
        private final int offset;
        private final int total;
        /**
         * Not final, unlike the other fields, so setNextPageUrl can replace it after parsing.
         */
        private String nextPageUrl;

        public SearchResult(List<WebPhoto> photos, int offset, int total, String nextPageUrl) {
            this.photos = photos;
            this.offset = offset;
            this.total = total;
            this.nextPageUrl = nextPageUrl;
        }

        public List<WebPhoto> getPhotos() {
            return photos;
        }

        public int getOffset() {
            return offset;
        }

        public int getTotal() {
            return total;
        }

        /** Null on the last page. */
        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public void setNextPageUrl(String nextPageUrl) {
            this.nextPageUrl = nextPageUrl;
        }
    }

    public static class CBCollagesResponseDeserializer implements JsonDeserializer<CBCollagesResponse> {

        /**
         * A TypeToken keeps the List's element type, which a plain List.class would lose, so Gson
         * builds WebPhoto objects.
         */
        private static final Type PHOTO_LIST = new TypeToken<List<WebPhoto>>() {}.getType();

        @Override
        public CBCollagesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject root = json.getAsJsonObject();
            SearchResult searchResult = null;
            JsonElement result = root.get("search_result");
            // A search_result that is absent, null or not an object, such as an array, leaves
            // searchResult null rather than failing.
            if (result != null && result.isJsonObject()) {
                JsonObject r = result.getAsJsonObject();
                // A present photos array goes through Gson. A missing key or JSON null gives null,
                // which becomes the empty list below, so a SearchResult built here never holds a
                // null list.
                List<WebPhoto> photos = r.has("photos") ? context.deserialize(r.get("photos"), PHOTO_LIST) : null;
                // Missing offset and total default to zero; a present but null or non-numeric
                // value makes getAsInt throw instead. For example {"search_result":{"photos":[]}}
                // gives an empty list, offset 0, total 0 and a null next page URL.
                searchResult = new SearchResult(
                        photos == null ? Collections.emptyList() : photos,
                        r.has("offset") ? r.get("offset").getAsInt() : 0,
                        r.has("total") ? r.get("total").getAsInt() : 0,
                        string(r, "next_page_url"));
            }
            // Tags and collage_detail are read only when they have the right JSON kind; anything
            // else gives null.
            String[] tags = root.has("tags") && root.get("tags").isJsonArray()
                    ? context.deserialize(root.get("tags"), String[].class) : null;
            CollageDetail collageDetail = root.has("collage_detail") && root.get("collage_detail").isJsonObject()
                    ? context.deserialize(root.get("collage_detail"), CollageDetail.class) : null;
            return new CBCollagesResponse(searchResult, string(root, "term"), tags, collageDetail);
        }

        private static String string(JsonObject o, String key) {
            JsonElement e = o.get(key);
            // Missing keys and JSON null both give null. A number is turned into its string form
            // by getAsString, while an object throws.
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }
}
