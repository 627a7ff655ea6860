/*
 * Describes ArrayList of one element class as a ParameterizedType, so a JSON array can be read
 * into a typed list; given Car.class it stands for ArrayList<Car>.
 */
package com.app.library.data;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The type ArrayList&lt;T&gt; for Gson, which erasure hides at run time.
 */
public class GenericListToken<T> implements ParameterizedType {

    private final Class<T> type;

    public GenericListToken(Class<T> type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getRawType() {
        return ArrayList.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
