/*
 * Gives one shared access point to app data stored as JSON files in internal storage: the common
 * config, meditation statistics and the chosen background music. When a file is missing or
 * unreadable, reads fall back to the bundled config asset or to new default objects. Saves
 * overwrite the private file. Static helpers log the user out and delete stored data. Every file
 * access goes through App.appContext, so App.onCreate must already have run.
 */
package com.minovex.color.common;

import android.content.Context;

import com.minovex.color.App;
import com.minovex.color.common.model.MeditationAnalyzeData;
import com.minovex.color.common.model.config.CommonConfig;
import com.minovex.color.common.recommend.CacheCleaner;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.model.user.LogoutManager;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.io.StreamUtils;
import com.minovex.firebase.auth.AuthProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CommonDataManager {

    private static CommonDataManager instance;

    private CommonConfig config;

    private CommonDataManager() {
    }

    /**
     * Creates the instance on first call. After resetInstance, the next call builds a new one with
     * no cached config.
     */
    public static CommonDataManager getInstance() {
        if (null == instance) {
            synchronized (CommonDataManager.class) {
                if (null == instance) {
                    instance = new CommonDataManager();
                }
            }
        }
        return instance;
    }

    public CommonConfig getConfig() {
        // The config is loaded only once. The internal file "commonConfig.json" is tried first,
        // and any exception, such as the file not existing, falls back to the asset
        // "common_config.json".
        if (config == null) {
            String content;
            try {
                FileInputStream is = App.appContext.openFileInput("commonConfig.json");
                content = StreamUtils.readString(is, "UTF-8");
            } catch (Exception e) {
                content = JsonUtils.readAssetText(App.appContext, "common_config.json");
            }
            config = JsonUtils.fromJson(content, CommonConfig.class);
        }

        return config;
    }

    public void setConfig(CommonConfig config) {
        // A null argument is ignored, so the current config stays. The new config is kept in
        // memory only and is not written to a file.
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * Any read or parse exception is printed, and a new default MeditationAnalyzeData is returned
     * instead.
     */
    public MeditationAnalyzeData getMeditationData() {
        try {
            FileInputStream is = App.appContext.openFileInput("key_meditation_data_fn.json");
            String value = StreamUtils.readString(is, "UTF-8");
            return JsonUtils.fromJson(value, MeditationAnalyzeData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MeditationAnalyzeData();
    }

    public void saveMeditationData(MeditationAnalyzeData data) {
        if (data != null) {
            try {
                String json = JsonUtils.toJson(data);
                // MODE_PRIVATE replaces the file's contents on every save.
                FileOutputStream os = App.appContext.openFileOutput("key_meditation_data_fn.json", Context.MODE_PRIVATE);
                StreamUtils.writeString(json, os);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same pattern as getMeditationData: on any exception it returns a new default
     * MeditationSound.
     */
    public MeditationSound getBackgroundMusic() {
        try {
            FileInputStream is = App.appContext.openFileInput("key_common_background_music.json");
            String value = StreamUtils.readString(is, "UTF-8");
            return JsonUtils.fromJson(value, MeditationSound.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MeditationSound();
    }

    public void saveBackgroundMusic(MeditationSound data) {
        if (data != null) {
            try {
                String json = JsonUtils.toJson(data);
                FileOutputStream os = App.appContext.openFileOutput("key_common_background_music.json", Context.MODE_PRIVATE);
                StreamUtils.writeString(json, os);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void deleteMeditationData() {
        File file = new File(App.appContext.getFilesDir(), "key_meditation_data_fn.json");
        // The boolean result is ignored, so a missing file makes no difference.
        file.delete();
    }

    /**
     * Always signs out the local user and every auth provider. The server-side logout runs only
     * when needRealLogout is true.
     */
    public static void logout(boolean needRealLogout) {
        UserProxy.getInstance().logout();
        AuthProvider.signOutAll();
        if (needRealLogout) {
            new LogoutManager().doLogout(null);
        }
    }

    /**
     * Clears the cache, the course database and the meditation file. The background music file and
     * the config are left as they are.
     */
    public static void clearAllData() {
        CacheCleaner.getInstance(App.appContext).clear();

        CourseDatabase.getInstance(App.appContext).clear();

        deleteMeditationData();
    }

    public static void resetInstance() {
        instance = null;
    }

}
