/*
 * Describes one row of a settings list. A category constant picks the row kind, resource ids give
 * its title and icon, an action constant says what a tap does, and a checked flag backs the
 * check-box row. Instances come from the no-arg or category-only constructor, or from
 * createForSingleTitle, which sets every field except the checked state.
 */
package com.minovex.color.model.setting;

public class SettingItemInfo {

    /**
     * Category values and action values are separate numbering spaces that both start at 1, so a
     * field left unset reads 0 and matches no constant.
     */
    public static final int CATEGORY_SINGLE_TITLE = 1;
    public static final int CATEGORY_SINGLE_TITLE_CHECK_BOX = 2;
    public static final int CATEGORY_VERSION_INFO = 3;

    public static final int ACTION_SUPPORT = 1;
    public static final int ACTION_TERMS = 2;
    public static final int ACTION_PRIVACY = 3;
    public static final int ACTION_SHARE = 4;
    public static final int ACTION_RATE_US = 5;
    public static final int ACTION_CONNECT = 6;
    public static final int ACTION_REMINDER = 7;

    private int category;
    private int titleResId;
    private int iconResId;
    private boolean isChecked;
    private int actionCategory;

    public int getCategory() {
        return category;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getActionCategory() {
        return actionCategory;
    }

    public SettingItemInfo() {
    }

    /**
     * Sets only the category, leaving both resource ids and the action at 0.
     */
    public SettingItemInfo(int category) {
        this.category = category;
    }

    public static SettingItemInfo createForSingleTitle(int category, int titleResId, int iconResId, int actionCategory) {
        SettingItemInfo settingItemInfo = new SettingItemInfo();
        settingItemInfo.category = category;
        settingItemInfo.titleResId = titleResId;
        settingItemInfo.iconResId = iconResId;
        settingItemInfo.actionCategory = actionCategory;

        return settingItemInfo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
