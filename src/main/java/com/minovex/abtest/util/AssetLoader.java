/*
 * Reads a bundled asset as UTF-8 text. It returns null when the asset cannot be opened, for
 * example when the file name is missing.
 */
package com.minovex.abtest.util;

import android.content.Context;


import java.io.IOException;

public class AssetLoader {

    public static String EMPTY = "";

    public static String readAsset(Context context, String fileName) {
        try {
            return StreamUtils.readString(context.getAssets().open(fileName), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
