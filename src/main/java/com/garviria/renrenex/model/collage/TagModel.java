package com.garviria.renrenex.model.collage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A tag of a collage or a scrap: a type ("template", "canvasSize" ...) and string attributes.
 * In JSON a tag is one flat object, "type" beside its attributes (TagModelTranslator).
 */
public final class TagModel {
    public static final String TYPE_TEMPLATE = "template";
    public static final String TYPE_CANVAS_SIZE = "canvasSize";
    public static final String TYPE_WEB_PHOTO = "webPhoto";
    public static final String TYPE_ECHO = "echo";

    private static final String KEY = "key";
    private static final String VALUE = "value";

    @NonNull
    private final String type;
    @NonNull
    private final Map<String, String> attributes;

    public TagModel(@NonNull String type, @NonNull Map<String, String> attributes) {
        this.type = type;
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    @NonNull
    public String getType() {
        return type;
    }

    /** The same as the type: callers read it under both names. */
    @NonNull
    public String getName() {
        return type;
    }

    @NonNull
    public String getCategory() {
        return type;
    }

    @NonNull
    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Nullable
    public String getKey() {
        return attributes.get(KEY);
    }

    @Nullable
    public String getValue() {
        return attributes.get(VALUE);
    }

    /**
     * Whether this is the tag of an echoed collage (a collage made again from another user's one).
     */
    public boolean isEcho() {
        return TYPE_ECHO.equals(type);
    }

    /** For an echo tag: the id of the first collage of the echo chain. */
    @Nullable
    public String getRootId() {
        return attributes.get("root_id");
    }

    /** For an echo tag: the id of the collage this one was echoed from. */
    @Nullable
    public String getParentId() {
        return attributes.get("parent_id");
    }

    /**
     * Whether the collage of a template tag may be re-laid out ("is_adjustable", set by
     * newTemplateTag); a tag without the attribute counts as adjustable.
     */
    public boolean isAdjustable() {
        String value = attributes.get("is_adjustable");
        return value == null || Boolean.parseBoolean(value);
    }

    /**
     * The tag of a collage made from a template; its value is the template's image.
     */
    @NonNull
    public static TagModel newTemplateTag(boolean isAdjustable, @Nullable String imageUrl) {
        Map<String, String> attributes = new LinkedHashMap<>();
        if (imageUrl != null) {
            attributes.put(VALUE, imageUrl);
        }
        attributes.put("is_adjustable", String.valueOf(isAdjustable));
        return new TagModel(TYPE_TEMPLATE, attributes);
    }

    @NonNull
    public static TagModel createCanvasSizeTag(@NonNull String canvasSizeKey) {
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put(KEY, canvasSizeKey);
        return new TagModel(TYPE_CANVAS_SIZE, attributes);
    }

    /**
     * The tag of a photo found by a web search: the search keyword, the photo and its page.
     */
    @NonNull
    public static TagModel create(@NonNull String keyword, @Nullable String sourceUrl, @Nullable String pageUrl) {
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("keyword", keyword);
        if (sourceUrl != null) {
            attributes.put("source_url", sourceUrl);
        }
        if (pageUrl != null) {
            attributes.put("page_url", pageUrl);
        }
        return new TagModel(TYPE_WEB_PHOTO, attributes);
    }

    /**
     * Puts the tag in place of the first tag of its type, or adds it when there is none.
     */
    public static void putTag(@NonNull List<TagModel> tags, @NonNull TagModel tag) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).type.equals(tag.type)) {
                tags.set(i, tag);
                return;
            }
        }
        tags.add(tag);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TagModel)) return false;
        TagModel other = (TagModel) o;
        return type.equals(other.type) && attributes.equals(other.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, attributes);
    }

    @NonNull
    @Override
    public String toString() {
        return "TagModel(type=" + type + ", attributes=" + attributes + ")";
    }
}
