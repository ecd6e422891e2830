/*
 * Applies PeaceConfig's country change once, for builds with version code 10 or lower, and only in
 * the Chinese region. The "v_9_to_10" flag makes later launches skip it.
 */
package com.minovex.color.utils.analytics;

import com.minovex.color.App;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.utils.display.PreferenceUtils;

/**
 * Runs one-time data migrations between app versions.
 */
public class MigrationHelper {

	public static void runVersionMigration() {
        if (!PreferenceUtils.getBoolean2("v_9_to_10", false)
                && App.getVersionCode() <= 10) {

            if (PeaceConfig.isChineseRegion()) {
                PeaceConfig.handleCountryChange();
            }
            PreferenceUtils.putBoolean2("v_9_to_10", true);
        }
	}
}
