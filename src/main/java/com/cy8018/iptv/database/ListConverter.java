/*
 * Room type converters that store a list of strings as JSON text with Gson. The TypeToken tells
 * Gson the element type, so the list comes back as an ArrayList<String>.
 */
package com.cy8018.iptv.database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ListConverter {
    @TypeConverter
    public static ArrayList<String> revert(String value) {
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String converter(ArrayList<String> list) {
        return new Gson().toJson(list);
    }
}
