package com.garviria.android.font;

import app.core.util.logging.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import kotlin.text.Regex;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class FontJsonTranslator implements JsonDeserializer<FontInfo> {

    private final Logger logger;

    public FontJsonTranslator(Logger logger) {
        this.logger = logger;
    }

    @Override
    public FontInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // The top-level object must contain "node". JsonObject.get returns null for a missing key,
        // so a missing key ends in a NullPointerException rather than a null result.
        JsonObject root = json.getAsJsonObject().get("node").getAsJsonObject();
        String productID = root.has("product_id") ? root.get("product_id").getAsString() : "";
        // A missing product_id becomes "" and a missing get_by_subscription becomes false.
        boolean purchaseRequired = root.has("get_by_subscription") ? root.get("get_by_subscription").getAsBoolean() : false;
        String sourceURL = root.get("install_source_url").getAsString();
        boolean isAsset = new Regex("^assets://.+").matches(sourceURL);
        boolean isHttps = new Regex("^https?://.+").matches(sourceURL);
        if (!isAsset && (!isHttps)) {
            Logger errorLogger = this.logger;
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException(
                    "sourceURL should either contains assets or https, sourceURL : " + sourceURL);
            errorLogger.logException(illegalArgumentException);
            return null;
        }
        JsonArray jsonFonts = root.get("items").getAsJsonObject().get("edges").getAsJsonArray();
        // More than one entry is logged but parsing continues with the first entry; only an empty
        // array returns null.
        if ((jsonFonts.size() != 1)) {
            Logger errorLogger = this.logger;
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException(
                    "jsonFonts size should be 1, but size is " + jsonFonts.size());
            errorLogger.logException(illegalArgumentException);
            if ((jsonFonts.size() == 0)) {
                return null;
            }
        }
        JsonObject jsonRoot = jsonFonts.get(0).getAsJsonObject().get("node").getAsJsonObject();
        String fontName = jsonRoot.get("font_name").getAsString();
        // The display name falls back to font_name when font_display_name is absent.
        String displayName = jsonRoot.has("font_display_name") ? jsonRoot.get("font_display_name").getAsString() : fontName;
        String thumbnailURL = jsonRoot.has("thumbnail") ? jsonRoot.get("thumbnail").getAsString() : "";
        List<String> languages = this.parseLanguages(jsonRoot);
        return new FontInfo(productID, fontName, displayName,
				!isAsset, thumbnailURL, sourceURL, purchaseRequired, languages);
    }

    // Reads "language", falling back to "language_preferences"; a missing field yields an empty list.
    private final List<String> parseLanguages(JsonObject jsonRoot) {
        JsonElement jsonField = jsonRoot.has("language") ? jsonRoot.get("language") : jsonRoot.has("language_preferences") ? jsonRoot
                .get("language_preferences") : new JsonArray();
        List<String> languages = new ArrayList<>();
        // An explicit JSON null yields an empty list; otherwise each array element is read with
        // getAsString.
        if (jsonField.isJsonNull()) {
            return languages;
        }
        Iterable<JsonElement> jsonArray = jsonField.getAsJsonArray();
        Collection<String> destination = languages;
        Iterator<JsonElement> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            JsonElement it = iterator.next();
            destination.add(it.getAsString());
        }
        return languages;
    }
}
