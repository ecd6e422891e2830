/*
 * Region-dependent configuration that picks the API base, legal page links, bundled guide asset
 * names and a featured home item from the default locale's country and the build's market flag.
 * isMainlandChina is true for country CN or the china market. isChineseRegion adds TW and HK, so
 * each Chinese-region branch splits into a simplified (mainland) and a traditional variant.
 * handleCountryChange compares the current country with the one stored at its previous call and
 * clears login and cached data when they differ. findCourseById searches the region's bundled
 * package list.
 */
package com.minovex.color.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.event.UserLoginStateChangedEvent;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.home.FindPeaceItem;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.io.AssetReader;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class PeaceConfig {
    public static String getApiBaseUrl() {
        // The system property peace.server points the app at a stand-in of its server (README).
        return System.getProperty("peace.server", (isChineseRegion()) ?
                "https://api-cn.service.example" :
                "https://api.service.example");
    }

    public static String getTermsUrl() {
        if (isChineseRegion()) {
            return (isMainlandChina()) ? "http://www.service.example/zh-Hans/TermsOfUse.html" :
                    "http://www.service.example/zh-Hant/TermsOfUse.html";
        } else {
            return "http://www.service.example/TermsOfUse.html";
        }
    }

    public static String getPrivacyUrl() {
        if (isChineseRegion()) {
            return (isMainlandChina()) ? "http://www.service.example/zh-Hans/PrivacyPolicy.html" :
                    "http://www.service.example/zh-Hant/PrivacyPolicy.html";
        } else {
            return "http://www.service.example/PrivacyPolicy.html";
        }
    }

    public static String getTrialPackageFile() {
        // The traditional variants (hant, tw) are chosen only for TW and HK devices on a build
        // whose market is not china.
        if (isChineseRegion()) {
            return (isMainlandChina()) ? "guide_trial_package_hans.json" : "guide_trial_package_hant.json";
        } else {
            return "guide_trial_package.json";
        }
    }

    public static String getPackageListFile() {
        if (isChineseRegion()) {
            return (isMainlandChina()) ? "guide_package_list_cn.json" : "guide_package_list_tw.json";
        } else {
            return "guide_package_list_en.json";
        }
    }

    public static String getSkipPackageFile() {
        if (isChineseRegion()) {
            return (isMainlandChina()) ? "guide_skip_package_cn.json" : "guide_skip_package_tw.json";
        } else {
            return "guide_skip_package_en.json";
        }
    }

    public static String getGuideSubTitle(Context context, int index) {
        int[] ids = new int[]{
                R.string.guide_2_sub_title_1,
                R.string.guide_2_sub_title_2,
                R.string.guide_2_sub_title_3,
                R.string.guide_2_sub_title_4,
                R.string.guide_2_sub_title_5,
                R.string.guide_2_sub_title_6,
                R.string.guide_2_sub_title_7,
                R.string.guide_2_sub_title_8,
                R.string.guide_2_sub_title_9
        };
        // index is zero-based, 0 to 8; any other value throws ArrayIndexOutOfBoundsException.
        return context.getString(ids[index]);
    }

    public static boolean isChineseRegion() {
        String country = Locale.getDefault().getCountry();
        // The china market flag makes both this check and isMainlandChina true whatever the device
        // country is.
        return "tw".equalsIgnoreCase(country) || "hk".equalsIgnoreCase(country) ||
                isMainlandChina() || AppConfig.MARKET.equals("china");
    }

    public static boolean isMainlandChina() {
        String country = Locale.getDefault().getCountry();
        return "cn".equalsIgnoreCase(country) || AppConfig.MARKET.equals("china");
    }

    public static void handleCountryChange() {
        String country = Locale.getDefault().getCountry();
        String lastCountry = PreferenceUtils.getString("key_last_country");

        // The stored country is compared case-insensitively. On a mismatch the method logs out,
        // clears all cached data, forgets the new-user course id and posts a login-state change
        // event.
        if (!country.equalsIgnoreCase(lastCountry)) {
            CommonDataManager.logout(true);
            CommonDataManager.clearAllData();

            PreferenceUtils.putString("key_new_user_course_id", null);
            EventBus.getDefault().post(new UserLoginStateChangedEvent());
        }

        // The current country is stored on every call, so the reset runs only on the first call
        // after the country changes.
        PreferenceUtils.putString("key_last_country", country);
    }

    public static FindPeaceItem createFindPeaceItem() {
        FindPeaceItem findPeaceItem = new FindPeaceItem();
        if (PeaceConfig.isChineseRegion()) {
            findPeaceItem.setRouterURL("peace:///page?page=package&packageId=5bd8052e17ac930001af8c9d");
            findPeaceItem.setName("开心");
            findPeaceItem.setImg("http://cdn.service.example/sound/backgroundImg/e17de2d96bb37d7fc4692bfdd06686ec.png");
        } else {
            findPeaceItem.setImg("http://cdn.service.example/sound/backgroundImg/8cad207b24c25acbcf87245c6d740a08.png");
            findPeaceItem.setName("Breathe");
            findPeaceItem.setRouterURL("peace:///page?page=package&packageId=5b87f236e75e2e00016b46f2");
        }

        return findPeaceItem;
    }

    public static Course findCourseById(Context context, String id) {
        if (TextUtils.isEmpty(id)) return null;
        // The whole asset is read and parsed on each call, and the lookup is a linear scan by
        // exact id. It returns null when no course matches or when id is empty.
        Course[] courses = JsonUtils.fromJson(AssetReader.readAssetProcessed(context, getPackageListFile()), Course[].class);
        for (int i = 0; i < courses.length; i++) {
            if (id.equals(courses[i].getId())) {
                return courses[i];
            }
        }
        return null;
    }
}
