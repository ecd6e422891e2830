/*
 * Wraps a tab title and tells the package tab from the single tab by comparing the title with
 * localized string resources. The result therefore follows the app's current language.
 */
package com.minovex.color.model.meditation;

import com.minovex.color.App;
import com.minovex.color.R;

public class MeditationCategory {

    private String title;

    public MeditationCategory(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPackageTab() {
        return App.appContext.getString(R.string.meditation_category_package).equals(title);
    }

    public boolean isSingleTab() {
        return App.appContext.getString(R.string.meditation_category_single).equals(title);
    }

}
