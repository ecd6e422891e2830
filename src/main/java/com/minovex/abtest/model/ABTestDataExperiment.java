/*
 * One configuration entry: a category plus a free-form map that Gson fills from the JSON object.
 * Each getter returns the stored value only when it has the expected type, and otherwise returns a
 * default. So a key that is absent or has the wrong type reads as false, null or 0.
 */
package com.minovex.abtest.model;

import java.util.List;
import java.util.Map;

public class ABTestDataExperiment {
    private String category;
    private Map<String, Object> data;

    public String getCategory() {
        return category;
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        if (value != null && value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public String getString(String key) {
        Object value = data.get(key);
        if (value != null && value instanceof String) {
            return (String) value;
        }
        return null;
    }

    public int getInt(String key) {
        Object value = data.get(key);
        // Gson reads every number of the untyped map as a Double.
        if (value != null && value instanceof Number) {
            // intValue() truncates toward zero: 3.9 becomes 3, and -3.9 becomes -3.
            return ((Number) value).intValue();
        }
        return 0;
    }

    /**
     * Gson reads a JSON array in the untyped map as a List, so arrays come back as that List.
     */
    public List getArray(String key) {
        Object value = data.get(key);
        if (value != null && value instanceof List) {
            return (List)value;
        }
        return null;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
