/*
 * Shows the result screen after a finished meditation session and lets the user share an image of
 * it. onCreate resolves the course and session from the arguments and deletes any earlier share
 * image. onCreateView fills in the title, background, total minutes and day streak, and wires the
 * close, subscription and share buttons. A share click stores the pressed view. prepareAndShare
 * then renders the card into shareFile on a worker thread, and shareContent builds the send
 * intent, choosing the target app from the stored view. When the fragment is destroyed it bumps a
 * stored finish counter that can open a reminder dialog.
 */
package com.minovex.color.ui.meditation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.color.App;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.event.ShareFinishEvent;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.model.MeditationAnalyzeData;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.common.ui.SecondLevelActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.ui.setting.RatingPromptHelper;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.BlurUtils;
import com.minovex.color.utils.format.StringFormatUtils;
import com.minovex.color.utils.io.StorageUtils;
import com.minovex.color.common.CommonDataManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ShareFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Written by prepareAndShare and attached by shareContent; onCreate deletes it, so the first
     * share on each new screen redraws the card instead of reusing an old image.
     */
    protected File shareFile;
    private View rootView;

    private Course course;
    private CourseSession session;
    /**
     * Index into the course's session list, read from the arguments; it must be a valid index,
     * because get throws otherwise.
     */
    private int sessionPosition;
    /**
     * Session length string from the arguments, sent only as the "minute" analytics value.
     */
    private String sessionTime;
    /**
     * Where the screen was opened from; the value "startGuide" makes close and back also open the
     * main screen.
     */
    private String from;
    /**
     * Last share button pressed; shareContent switches on its id, so it has to be set before
     * prepareAndShare runs.
     */
    private View clickedView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String courseId = getArguments().getString("params_course_id");
            // The course is looked up by id in the HTTP data first, and PeaceConfig is used only
            // when that returns null; the A/B merge is applied before the session is picked.
            this.course = Course.createFromHttpDAOById(App.appContext, courseId);
            this.sessionPosition = getArguments().getInt("params_course_session_position");
            this.from = getArguments().getString("params_from");
            if (course == null) {
                course = PeaceConfig.findCourseById(getActivity(), courseId);
            }
            course = AbTestDataMerger.getInstance().applyCourseAbTest(course);
            session = course.getSessionList().get(sessionPosition);
            this.sessionTime = getArguments().getString("params_session_time");
        }

        shareFile = new File(StorageUtils.getStorageDir(App.appContext, "colorImage"),
                "shareImage.png");
        // Removing the old file makes prepareAndShare draw a fresh card for this session on the
        // first share.
        shareFile.delete();
        EventBus.getDefault().post(new ShareFinishEvent());
        RatingPromptHelper.incrementStudyCourseTimes();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share, container, false);

        final TextView wellDone = rootView.findViewById(R.id.wellDone);
        // Posted because the title's width is known only after layout; both rules are then set to
        // that width plus 4dp, e.g. a 120px title at density 2 gives 128px lines.
        wellDone.post(() -> {
            View lineTop = rootView.findViewById(R.id.lineTop);
            View lineBottom = rootView.findViewById(R.id.lineBottom);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) lineTop.getLayoutParams();
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) lineBottom.getLayoutParams();
            int width = wellDone.getWidth() + DensityUtils.dpToPx(getContext(), 4.0F);
            lp1.width = width;
            lp2.width = width;
            lineTop.setLayoutParams(lp1);
            lineBottom.setLayoutParams(lp2);
        });

        TextView courseTitle = rootView.findViewById(R.id.courseTitle);
        courseTitle.setText(course.getName());

        ImageView topImage = rootView.findViewById(R.id.topImage);

        // DiskCacheStrategy.NONE keeps Glide from caching the local background file on disk, so it
        // is decoded from the file each time.
        Glide.with(App.appContext)
                .load(course.getBackgroundLocalStorageFile())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .into(topImage);

        // Close runs the guide return first, records finish_click_done with the course, session
        // and time, then finishes the activity.
        rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).setOnClickListener(v -> {
            backToMainIfStartGuide();
            Bundle params = new Bundle();
            params.putString("packageId", course.getId());
            params.putString("sessionId", session.getId());
            params.putString("minute", "" + sessionTime);
            AnalyticsTracker.trackEventWithBundle("finish_click_done", params);
            getActivity().finish();
        });

        getActivity().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_share));

        final MeditationAnalyzeData meditationData = CommonDataManager.getInstance().getMeditationData();

        final TextView minutes = rootView.findViewById(R.id.minus);
        final TextView days = rootView.findViewById(R.id.days);

        // Integer division by 60 drops the remainder, e.g. 6125 gives 102, which also passes the
        // size check below.
        minutes.setText(StringFormatUtils.formatWithCommas(String.valueOf(meditationData.getTotalTime() / 60)));
        // A total of three digits or more, as shown (100 minutes and up), sets both numbers to 33dp.
        if (meditationData.getTotalTime() / 60 > 99) {
            minutes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);
            days.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);
        }
        days.setText(StringFormatUtils.formatWithCommas(String.valueOf(meditationData.getDaysInRow())));


        final Button subBtn = rootView.findViewById(R.id.subBtn);
        // the subscription button is offered to non-VIP users at most once a day
        if (!User.isVipUser() && !DateUtils.isToday(PreferenceUtils.getLong2("key_share_btn_last_show_time", 0L))) {
            PreferenceUtils.putLong2("key_share_btn_last_show_time", System.currentTimeMillis());
            subBtn.setVisibility(View.VISIBLE);
        }
        // A hidden button takes no clicks, so this listener only acts on the days the button is
        // shown.
        subBtn.setOnClickListener((v -> {
            SubscriptionActivity.start(ActivityUtils.findActivity(v), "finish");
            Bundle params = new Bundle();
            params.putString("packageId", course.getId());
            params.putString("sessionId", session.getId());
            params.putString("minute", "" + sessionTime);
            AnalyticsTracker.trackEventWithBundle("finish_click_premium", params);
        }));


        final ImageView instagram = rootView.findViewById(R.id.instagram);
        final ImageView facebook = rootView.findViewById(R.id.facebook);
        final ImageView twitter = rootView.findViewById(R.id.twitter);
        final ImageView system = rootView.findViewById(R.id.system);

        // Outside the Google channel only the system button remains; its left margin is set to 0
        // so it sits at the start of the row, and it gets a different icon.
        if (!App.isGoogleChannel()) {
            facebook.setVisibility(View.GONE);
            twitter.setVisibility(View.GONE);
            instagram.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) system.getLayoutParams();
            lp.leftMargin = 0;
            system.setLayoutParams(lp);
            system.setImageResource(R.drawable.ic_share_china);
        }

        // All four share buttons route to onClick, which records which one was pressed.
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        system.setOnClickListener(this);
        instagram.setOnClickListener(this);

        // finish_show is sent each time the view is created, so a recreated view is counted again.
        Bundle params = new Bundle();
        params.putString("packageId", course.getId());
        params.putString("sessionId", session.getId());
        params.putString("minute", "" + sessionTime);
        AnalyticsTracker.trackEventWithBundle("finish_show", params);
        MobclickAgent.onEvent(App.appContext, "__cust_event_3");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateFinishCounter();
    }

    // offers the reminder after the first and the fifth finished session, counting up to 10
    private void updateFinishCounter() {
        // A missing value reads as 1, and the count stops rising once it reaches 10, so 1 and 5
        // each match only once; the dialog is skipped while the reminder switch is stored as on.
        int finishCount = PreferenceUtils.getInt("session_finish_timis", 1);
        boolean reminderOn = PreferenceUtils.getBoolean2("key_reminder_btn_status", false);
        if ((finishCount == 1 || finishCount == 5) && !reminderOn) {
            SecondLevelActivity.startReminderDialog(getActivity());
        }
        if (finishCount < 10) {
            PreferenceUtils.putInt("session_finish_timis", (finishCount + 1));
        }
    }


    @Override
    public void onClick(View v) {
        // Stored first because shareContent, reached directly or after the worker thread, reads it
        // to pick the target app.
        clickedView = v;
        prepareAndShare();
    }


    protected void prepareAndShare() {
        // An existing file is reused, so the card is drawn at most once per screen after the
        // delete in onCreate.
        if (!shareFile.exists()) {
            // Kept here: the screen may close while the file is written, and the loading dialog
            // must still be hidden then.
            final Activity activity = getActivity();
            ActivityUtils.showLoading(activity, getString(R.string.doing));
            final View titleLayout = rootView.findViewById(R.id.titleLayout);
            // Hidden while the card is captured and made visible again once the file is saved.
            titleLayout.setVisibility(View.INVISIBLE);
            // The card is drawn here, on the UI thread. The thread only adds the logo and writes
            // the file.
            final View cardView = rootView.findViewById(R.id.card_view);
            cardView.setDrawingCacheEnabled(true);
            cardView.buildDrawingCache();
            // The worker thread draws onto this cached bitmap itself, so the logo ends up in the
            // same bitmap that is saved.
            final Bitmap backgroundBitmap = cardView.getDrawingCache();
            new Thread() {
                @Override
                public void run() {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Canvas c = new Canvas(backgroundBitmap);
                    Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.ic_welldone_logo);

                    // The logo is centred horizontally with its top at half its own height, e.g. a
                    // 1080px card and a 200x100 logo give x = 540 - 100 = 440 and y = 50.
                    c.drawBitmap(logoBitmap, backgroundBitmap.getWidth() / 2 - logoBitmap.getWidth() / 2, logoBitmap.getHeight() / 2, paint);

                    BlurUtils.saveBitmapToFile(backgroundBitmap, shareFile);
                    // Back on the UI thread the title returns, the loading dialog closes and
                    // sharing goes on with the saved file.
                    activity.runOnUiThread(() -> {
                        titleLayout.setVisibility(View.VISIBLE);
                        ActivityUtils.hideLoading();
                        shareContent();
                    });
                }
            }.start();
        } else {
            shareContent();
        }
    }

    /**
     * Builds an ACTION_SEND intent carrying shareFile as a PNG stream plus a text, limits it to
     * one app for the facebook, twitter and instagram buttons, logs finish_click_share and opens a
     * chooser.
     */
    protected void shareContent() {


        // The default text ends with a store link built from the app's own package name; outside
        // the Google channel a fixed text replaces it.
        String content = "I thought you might enjoy this meditation by Peace App. #meditativemind #PeaceApp https://play.google.com/store/apps/details?id=" + App.appContext.getPackageName();
        if (!App.isGoogleChannel()) {
            content = "\u6211\u6b63\u5728\u4f7f\u7528Peace\u8fdb\u884c\u51a5\u60f3\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427\uff01https://at.umeng.com/onelink/GH1DSb";
        }


        final String packageName;
        // The facebook and instagram buttons clear the text while twitter keeps it; any other
        // view, such as the system button, leaves packageName null, so the chooser lists every app
        // that takes the intent.
        switch (clickedView.getId()) {
            case R.id.facebook:
                content = "";
                packageName = "com.facebook.katana";
                break;
            case R.id.twitter:
                packageName = "com.twitter.android";
                break;
            case R.id.instagram:
                content = "";
                packageName = "com.instagram.android";
                break;
            default:
                packageName = null;
                break;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        // The URI comes from ActivityUtils.getFileUri, and the read-permission flag added below
        // lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, ActivityUtils.getFileUri(App.appContext, shareFile));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("image/png");

        if (packageName != null) {
            intent.setPackage(packageName);
        }

        Bundle params = new Bundle();
        params.putString("packageId", course.getId());
        params.putString("sessionId", session.getId());
        params.putString("minute", "" + sessionTime);
        // "to" is the target package, or "system" when none was set.
        params.putString("to", packageName == null ? "system" : packageName);

        AnalyticsTracker.trackEventWithBundle("finish_click_share", params);

        // Any failure to open the chooser is printed and ignored, so the user stays on this
        // screen.
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same guide return as close, then passes the key to the base handler, whose
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMainIfStartGuide();
        }
        return super.handleKeyDown(keyCode, event);
    }

    private void backToMainIfStartGuide() {
        // Only when opened from the guide: MainActivity is started, and outside the china market
        // the guide is opened again at index 2.
        if ("startGuide".equals(from)) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            if (!AppConfig.MARKET.equals("china")) {
                FullActivity.startGuideAt(getActivity(), 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the results into onPermissionsGranted or onPermissionsDenied calls
        // on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant retries the share for the view stored by the last click.
        prepareAndShare();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog; its result returns through
        // onActivityResult with DEFAULT_SETTINGS_REQ_CODE, which retries the share.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            prepareAndShare();
        }
    }

    /**
     * The bundle must carry the params_ keys that onCreate reads.
     */
    public static ShareFragment newInstance(Bundle bundle) {
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Meditating-result";
    }
}
