package com.priviza.rheinwerk_reader.mod.models.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts model lists to and from their JSON text, for storing them in a table column.
 */
public final class ModelUtil {

    private static final Gson GSON = new Gson();

    private ModelUtil() {
    }

    public static <T> List<T> fromString(String json, Class<T[]> arrayClass) {
        T[] array = GSON.fromJson(json, arrayClass);
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    public static String fromArrayList(List<?> list) {
        return GSON.toJson(list);
    }
}
