/*
 * Static helpers for activities and views: parsing a hash index, opening store and browser links,
 * file URIs, orientation and status bar settings, fragment checks, and one app-wide loading
 * dialog. The dialog lives in a static field that showLoading fills and hideLoading or a cancel
 * clears, and no other dialog can appear until it is cleared. Failures to start an activity are
 * caught and logged; openStoreUrl also shows a toast and returns false.
 */
package com.minovex.color.utils.display;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.color.R;

import java.io.File;
import java.lang.reflect.Field;

public class ActivityUtils {

    /**
     * Returns the integer that follows the first '#'. It returns -1 when the string is null, has
     * no '#', or that part is not a number. For example, "item#12#x" gives 12. "item#" gives -1
     * because split drops trailing empty strings. "#abc" gives -1 after the NumberFormatException
     * is caught.
     */
    public static int parseHashIndex(String str) {
        int number = -1;
        try {
            if(str != null) {
                String[] parts = str.split("#");
                if(parts.length >= 2) {
                    number = Integer.parseInt(parts[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public static void openLink(Context mContext, String link) {
        if (link != null) {
            if (link.startsWith("market://")) {
                ActivityUtils.openStore(mContext, link, false);
            } else if (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("minovex://")) {
                ActivityUtils.openUrlInBrowser(mContext, link);
            }
        }
    }

    public static boolean openStore(final Context context, final String uri, final boolean playStoreOnly) {
        return openStoreUrl(context, uri, playStoreOnly, false);
    }

    /**
     * playStoreOnly pins the intent to the Play Store package. isNewTask adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity. Returns
     * true once startActivity returns without throwing.
     */
    public static boolean openStoreUrl(final Context context, final String uri, final boolean playStoreOnly, final boolean isNewTask) {
        Uri url = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(url);
        if (isNewTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(playStoreOnly) {
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context.getApplicationContext(), "Google Play Store is not available now.", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the views of the given context held by the InputMethodManager, so they can be released.
     */
    public static void fixInputMethodLeak(Context mContext) {
        if (mContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // The field names are looked up by reflection on the manager's class. A field missing on a
        // given platform version throws, the catch logs it, and the loop moves on.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        for (String param : arr) {
            try {
                field = imm.getClass().getDeclaredField(param);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object object = field.get(imm);
                if (object == null || !(object instanceof View)) {
                    continue;
                }

                View view = (View) object;
                // At the first held view that belongs to a different context, the method returns
                // and leaves the remaining fields as they are.
                if (view.getContext() != mContext) {
                    return;
                }

                field.set(imm, null);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public static Uri getFileUri(Context context, File file){
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * Whether the fragment is added and attached to an activity.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        return (fragment != null  && fragment.isAdded() && fragment.getActivity() != null);
    }

    /**
     * One static dialog at a time. While it exists, later showLoading calls do nothing, and it
     * keeps its activity referenced until hideLoading runs or the user cancels it.
     */
    private static MaterialDialog progressDialog = null;

    public static void showLoading(android.app.Activity activity, String message) {
        showLoading(activity, message, null);
    }

    public static void showLoading(android.app.Activity activity, String message, final boolean isCancelable) {
        showLoading(activity, message, isCancelable, null);
    }

    public static void showLoading(android.app.Activity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        // Shown only when no dialog exists and the activity is not finishing, because a finishing
        // activity cannot host a dialog window. This overload builds a dialog the user cannot
        // cancel.
        if(progressDialog == null && activity != null && !activity.isFinishing()) {
            progressDialog = new MaterialDialog
                    .Builder(activity)
                    .content(message)
                    .widgetColorRes(R.color.widget_color)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }
    }

    public static void showLoading(android.app.Activity activity, String message, final boolean isCancelable, final DialogInterface.OnCancelListener cancelListener) {
        // Same guard as above, but the cancelable flag is chosen by the caller.
        if(progressDialog == null && activity != null && !activity.isFinishing()) {
            progressDialog = new MaterialDialog
                    .Builder(activity)
                    .content(message)
                    .widgetColorRes(R.color.widget_color)
                    .cancelable(isCancelable)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Clearing the static field on cancel lets a later showLoading create
                            // a new dialog.
                            progressDialog = null;
                            if (cancelListener != null) {
                                cancelListener.onCancel(dialog);
                            }
                        }
                    })
                    .progress(true, 0)
                    .show();
        }
    }

    public static void hideLoading() {
        try {
            // dismiss can throw once the activity's window is gone. The field is cleared
            // afterwards in every case, so the next show is never blocked.
            if(progressDialog != null && progressDialog.getContext() != null){
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        progressDialog = null;
    }

    /**
     * Finds the activity when the view's context is the activity itself or wraps it one level
     * deep; otherwise it returns null.
     */
    public static android.app.Activity findActivity(View view) {
        if (view.getContext() instanceof android.app.Activity) {
            return (android.app.Activity) view.getContext();
        }

        return ((ContextWrapper) view.getContext()).getBaseContext() instanceof android.app.Activity
                ? (android.app.Activity) ((ContextWrapper) view.getContext()).getBaseContext() : null;
    }


    public static void openUrlInBrowser(Context context, String url) {
        if (url != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isTablet(Context context) {
        // The size bits of screenLayout are compared: large and xlarge screens count as tablets,
        // small and normal ones do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Locks the orientation to portrait on devices that are not tablets.
     */
    public static void lockPortrait(Activity activity) {
        if(activity != null && !isTablet(activity)){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Undoes lockPortrait: an activity on a device that is not a tablet follows the sensor again.
     */
    public static void unlockOrientation(Context context) {
        if(context instanceof Activity && !isTablet(context)){
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void setTransparentStatusBar(android.app.Activity activity) {
        // Only on Lollipop and later, content is laid out behind a transparent status bar, so
        // layouts must allow for the bar's height. On older versions the window is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//清除透明状态栏
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//设置透明状态栏
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
