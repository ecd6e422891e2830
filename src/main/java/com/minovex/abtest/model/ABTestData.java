/*
 * Keeps the A/B configuration in memory as a list of experiments, plus a two-digit group id that
 * is persisted in shared preferences. loadOrGenerateGroupId should run before any request that
 * needs the id. loadDataFromAssetsOrDisk prefers the private cache file written by saveDataToDisk
 * and falls back to a bundled asset. Either way the text goes through parseDataFromJSON, which
 * replaces the list. The typed getters find experiments by category and read a key from the last
 * match, returning false, null or 0 when there is none.
 */
package com.minovex.abtest.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovex.abtest.util.AssetLoader;
import com.minovex.abtest.util.StreamUtils;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ABTestData {

    private List<ABTestDataExperiment> experimentList;
    private String groupId;
    private final String SHARED_FILE_NAME = "abtest";
    private final String PARAMS_GROUP_ID = "groupId";
    private static final String DISK_CACHE_FILE_NAME = "abtestDiskCache";

    public ABTestData() {
        experimentList = new ArrayList<>();
    }

    /**
     * Reads the stored id first. Only when that yields null is a new id drawn and saved with
     * apply(), which writes in the background. Preference errors are printed and swallowed, so a
     * failed read still ends with a fresh id.
     */
    public void loadOrGenerateGroupId(Context context) {
        groupId = null;
        try {
            SharedPreferences shared = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
            groupId = shared.getString(PARAMS_GROUP_ID, groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (groupId == null) {
            Random random = new Random();
            int group = random.nextInt(100);
            // nextInt(100) gives 0 to 99, and single digits are padded to two characters: 7
            // becomes "07", while 42 stays "42".
            groupId = group < 10 ? ("0" + group) : String.valueOf(group);
            try {
                context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE).edit().putString(PARAMS_GROUP_ID, groupId).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * openFileInput throws when the cache file is missing, and that exception is caught, so a
     * first run falls through to the asset. If both sources give nothing, parseDataFromJSON
     * receives null or empty text and keeps the current list.
     */
    public void loadDataFromAssetsOrDisk(Context context, String configFileName) {

        String jsonToParse = null;
        try {
            jsonToParse = StreamUtils.readString(context.openFileInput(DISK_CACHE_FILE_NAME), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(jsonToParse)) {
            jsonToParse = AssetLoader.readAsset(context, configFileName);
        }

        parseDataFromJSON(jsonToParse);
    }

    /**
     * Empty input leaves the current list untouched. Otherwise the list is cleared before parsing,
     * so malformed JSON leaves it empty rather than holding the old entries.
     */
    public void parseDataFromJSON(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                experimentList.clear();
                Gson gson = new Gson();
                Type experimentListType = new TypeToken<List<ABTestDataExperiment>>(){}.getType();
                experimentList = gson.fromJson(json, experimentListType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be called without an instance once fetched JSON is in hand. MODE_PRIVATE
     * replaces any earlier cache, and writeString closes the stream.
     */
    public static void saveDataToDisk(Context context, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                FileOutputStream fos = context.openFileOutput(DISK_CACHE_FILE_NAME, Context.MODE_PRIVATE);
                StreamUtils.writeString(json, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getGroupId() {
        return groupId;
    }



    /**
     * Returns null, never an empty list, for a missing list, a null category or no matches.
     * Matches keep their order from the JSON.
     */
    public List<ABTestDataExperiment> getExperimentListByCategory(String category) {
        if (experimentList == null || category == null) return null;

        List<ABTestDataExperiment> list = new ArrayList<>();
        for (ABTestDataExperiment experiment : experimentList) {
            if (experiment.getCategory().equals(category)) {
                list.add(experiment);
            }
        }

        if (list.size() == 0) list = null;
        return list;
    }

    /**
     * The last match wins. If two experiments share the category "home", the one later in the JSON
     * is returned.
     */
    public ABTestDataExperiment getExperimentByCategory(String category) {
        List<ABTestDataExperiment> list = getExperimentListByCategory(category);
        if (list != null) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * The getBoolean, getString, getInt and getArray methods below all use this last-match rule.
     * When no experiment matches, they return false, null, 0 or null respectively.
     */
    public boolean getBoolean(String category, String key) {
        List<ABTestDataExperiment> list = getExperimentListByCategory(category);
        if (list != null) {
            return list.get(list.size() - 1).getBoolean(key);
        }
        return false;
    }

    public String getString(String category, String key) {
        List<ABTestDataExperiment> list = getExperimentListByCategory(category);
        if (list != null) {
            return list.get(list.size() - 1).getString(key);
        }
        return null;
    }

    public int getInt(String category, String key) {
        List<ABTestDataExperiment> list = getExperimentListByCategory(category);
        if (list != null) {
            return list.get(list.size() - 1).getInt(key);
        }
        return 0;
    }

    public List getArray(String category, String key) {
        List<ABTestDataExperiment> list = getExperimentListByCategory(category);
        if (list != null) {
            return list.get(list.size() - 1).getArray(key);
        }
        return null;
    }

    public List<ABTestDataExperiment> getExperimentList() {
        return experimentList;
    }
}
