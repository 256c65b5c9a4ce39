/*
 * Describes the parameterized type List<T> for an element type known only at runtime, so Gson can
 * deserialize a JSON array into a list of that element type.
 */
package com.garviria.renrenex.api.model.dto;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public final class ListTypeOf implements ParameterizedType {

    final Type actualType;

    ListTypeOf(Type actualType) {
        this.actualType = actualType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{actualType};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
