/*
 * Reads a JSON object whose first entry holds an object with a "data" array of strings, and wraps
 * that string list in a WrappedList.
 */
package com.garviria.renrenex.api.model.dto;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

final class WrappedListDeserializer implements JsonDeserializer<WrappedList> {

    public WrappedListDeserializer() {}

    @Override
    public WrappedList deserialize(JsonElement json,
                                   Type typeOfT,
                                   JsonDeserializationContext context) {
        Set<Map.Entry<String, JsonElement>> obj = json.getAsJsonObject().entrySet();
        // The entry's key is ignored; an empty outer object makes first throw
        // NoSuchElementException.
        JsonElement wrapperData = CollectionsKt.first(obj).getValue();
        // The wrapped value must be a JSON object, or getAsJsonObject throws
        // IllegalStateException.
        List<String> stringList = context.deserialize(wrapperData.getAsJsonObject().get("data"), new StringListTypeToken().getType());
        return new WrappedList(stringList);
    }
}
