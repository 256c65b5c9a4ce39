/*
 * Turns a JSON object whose first entry maps a name to an array into a NamedList that holds that
 * name and the array's elements. The elements are deserialized as the first type argument of the
 * requested NamedList type.
 */
package com.garviria.renrenex.api.model.dto;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

final class NamedListDeserializer implements JsonDeserializer<NamedList<Object>> {

    public NamedListDeserializer() {}

    @Override
    public NamedList<Object> deserialize(JsonElement json,
                                         Type typeOfT,
                                         JsonDeserializationContext context) {
        Set<Map.Entry<String, JsonElement>> daqWrapperDtos = json.getAsJsonObject().entrySet();
        // Only the first entry is read and any later entries are ignored; an empty object makes
        // first throw NoSuchElementException.
        Map.Entry<String, JsonElement> movementsData = CollectionsKt.first(daqWrapperDtos);
        final String name = movementsData.getKey();
        // typeOfT must be a ParameterizedType such as NamedList<Foo>; a raw NamedList class would
        // fail this cast.
        final Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];

        // The single entry's value is a list of the requested element type
        final List<Object> stickers = context.deserialize(movementsData.getValue(), new ListTypeOf(type));

        return new NamedList<>(name, stickers);
    }
}
