/*
 * Wraps one shared Gson instance for converting objects to and from JSON, and reads an asset file
 * as UTF-8 text. The Gson is created when the enum holder is first used, and the JVM initialises
 * that holder once, safely across threads.
 */
package com.minovex.color.utils.display;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class JsonUtils {

    public static Gson getGson(){
        return GsonHolder.INSTANCE.gson;
    }

    public static String toJson(Object o) {
        return GsonHolder.INSTANCE.gson.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GsonHolder.INSTANCE.gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GsonHolder.INSTANCE.gson.fromJson(json, typeOfT);
    }

    /**
     * Returns null when the asset cannot be opened or read. The buffer is sized from available(),
     * and the file is read with a single read call.
     */
    public static String readAssetText(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Single-constant enum, so the JVM creates the Gson exactly once.
     */
    enum GsonHolder {
        INSTANCE;

        Gson gson;

        GsonHolder(){
            gson = new Gson();
        }
    }

}
