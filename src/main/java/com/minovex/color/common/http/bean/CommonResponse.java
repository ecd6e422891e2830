package com.minovex.color.common.http.bean;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The envelope of every server answer: {"status":{"code":0,"message":"..."},"data":...}.
 * Code 0 means success. data stays a JSON tree so that it is written back unchanged (numbers
 * keep their exact form); a missing or null data is left null.
 */
public class CommonResponse {
    public Status status;

    @JsonAdapter(DataAdapter.class)
    public JsonElement data;

    public static class Status {
        public int code;
        public String message;
    }

    /**
     * Reads data as a tree. @JsonAdapter wraps it null-safe, so a JSON null stays null instead of
     * becoming JsonNull.
     */
    static class DataAdapter extends TypeAdapter<JsonElement> {
        @Override
        public void write(JsonWriter out, JsonElement value) throws IOException {
            TypeAdapters.JSON_ELEMENT.write(out, value);
        }

        @Override
        public JsonElement read(JsonReader in) throws IOException {
            return TypeAdapters.JSON_ELEMENT.read(in);
        }
    }
}
