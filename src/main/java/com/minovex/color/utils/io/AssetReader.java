/*
 * Reads a whole asset file as UTF-8 text, either as is or after passing it through
 * AbTestDataMerger.applyCourseArrayAbTests. A null context returns "", while a file that fails to
 * open returns null.
 */
package com.minovex.color.utils.io;

import android.content.Context;

import com.minovex.color.utils.analytics.AbTestDataMerger;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    public static String text = "";

    public static String readAsset(Context context, String fileName) {
        if (context == null) return "";
        String textStr = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            textStr = StreamUtils.readString(is, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textStr;
    }

    public static String readAssetProcessed(Context context, String fileName) {
        if (context == null) return "";
        String textStr = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            textStr = StreamUtils.readString(is, "UTF-8");
            // Runs only after a successful read. An IOException from open skips it, and the method
            // returns null.
            textStr = AbTestDataMerger.getInstance().applyCourseArrayAbTests(textStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textStr;
    }
}
