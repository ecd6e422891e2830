/*
 * Plays one course session's guided audio through a bound MusicThreadService, with a looping
 * background sound, over the course's background image. onCreate reads the arguments, loads the
 * course locally and starts fetching the sound catalogue. onLoadData then runs, in order,
 * initViews, setLoading, initSession and loadBackground, either at once or after fetching course
 * details. initSession binds the service, and the connection's progress listener drives the seek
 * bar, play button, history records and progress requests, and opens the share screen when the
 * audio completes. The fields musicService, currentSound, courseSession and isSoundDialogShowing
 * are shared by these callbacks, the sound dialog, the EventBus handler and worker threads.
 */
package com.minovex.color.ui.course;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.data.LayoutUtils;
import com.minovex.color.common.event.CourseHistoryCreatedEvent;
import com.minovex.color.common.event.SoundSelectedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.model.SimpleAnimationListener;
import com.minovex.color.common.model.config.CommonConfig;
import com.minovex.color.common.music.MusicThreadService;
import com.minovex.color.common.preload.SessionPreloader;
import com.minovex.color.common.recommend.CacheCleaner;
import com.minovex.color.common.ui.BaseLoadDataFragment;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.common.widget.CustomListView;
import com.minovex.color.common.widget.PlayButton;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseDetailsManager;
import com.minovex.color.model.course.CourseProgressManager;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.course.SessionDownLoadBean;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.model.me.CourseHistory;
import com.minovex.color.model.meditation.MeditationManager;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.model.sound.MeditationSoundData;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.ui.sound.SoundSwitchSoundPagerAdapter;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.analytics.NetworkUtils;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.BlurUtils;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScreenUtils;
import com.minovex.color.utils.display.SequentialDownloader;
import com.minovex.color.utils.format.StringFormatUtils;
import com.rd.PageIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionDetailsFragment extends BaseLoadDataFragment {
    /**
     * Index into course.getSessionList(). It is also passed to history creation,
     * course.finishSession and the share screen, so it must be a valid position in that list.
     */
    private int courseSessionPosition;
    private ViewGroup rootView;
    private String courseId;
    private ImageView backgroundImage;
    private ImageView blurBackgroundImage;
    private PlayButton playButton;
    private SeekBar progressSeekBar;
    private Course course;
    /**
     * True between touch start and release on the seek bar. While true, onProgress leaves the bar
     * alone so playback updates do not pull the thumb away from the finger.
     */
    private boolean isUserDragging;
    private CourseSession courseSession;
    /**
     * Null until musicServiceConnection connects. Binding is asynchronous, so sound data, play
     * taps and events can arrive first, and every use checks it for null.
     */
    private MusicThreadService musicService;
    /**
     * Captured once in initSession. showBackground tests it for an HTTP URL, and getPlayPath
     * compares it with download records to choose between a local file and streaming.
     */
    private String audioUri;
    private ViewGroup contentLayout;
    private TextView titleText;
    private TextView timeText;
    /**
     * Whole seconds of the prepared media, from milliseconds divided by 1000: 605432 ms gives 605.
     * Passed to course.finishSession on completion.
     */
    private int durationSeconds;
    private ImageView loadingView;
    /**
     * Mirrors whether the spinner is shown, so setLoading can skip redundant calls instead of
     * restarting the rotation.
     */
    private boolean isLoading;
    /**
     * Forwarded to the share screen. The value "startGuide" also makes the exit question dialog
     * open MainActivity before closing.
     */
    private String fromSource;
    private TextView descText;
    /**
     * When non-empty it replaces the session's default audio in initSession.
     */
    private String timeLevelUrl;

    private MeditationSoundData soundData;
    private MeditationSound currentSound;
    private SoundSwitchSoundPagerAdapter soundPagerAdapter;
    /**
     * Position of the selected sound in soundData's items, where the quiet entry sits at 0 when it
     * was inserted. onSwitchSoundEvent compares incoming positions with it to ignore re-selection.
     */
    private int selectedSoundIndex = 0;
    /**
     * Both dialogs are set to null in their dismiss listeners, so a non-null value means that
     * dialog is live.
     */
    private Dialog soundDialog;
    private Dialog exitDialog;
    /**
     * Chosen session length in minutes. It is sent as "minute" with every analytics event and
     * mapped to the audio type codes in onPrepared and onCompletion.
     */
    private int sessionMinutes;
    /**
     * Defaults used by shouldAskExitQuestion until onCreate replaces them with non-zero values
     * from the common config.
     */
    private int quitReasonInterval = 2;
    private int quitReasonStart = 2;

    /**
     * The sound catalogue request starts before the arguments are read. If its result arrives
     * before initSession has set courseSession, getDefaultSound returns null and the saved
     * background music is chosen instead. The EventBus registration here is undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSoundData();
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            courseId = getArguments().getString("params_course_id");
            courseSessionPosition = getArguments().getInt("params_course_session_position");
            fromSource = getArguments().getString("params_from");
            timeLevelUrl = getArguments().getString("params_session_time_level_url");
            sessionMinutes = getArguments().getInt("params_session_time");
            // Null when the course is not stored locally. loadData then fetches its details over
            // the network.
            course = loadCourse(courseId);
        }
        CommonConfig commonConfig = CommonDataManager.getInstance().getConfig();
        if (commonConfig != null) {
            // A config value of zero keeps the default, so an interval of 0 stays 2 and a start of
            // 5 becomes 5.
            quitReasonInterval = commonConfig.getQuitReasonInterval() != 0 ? commonConfig.getQuitReasonInterval() : quitReasonInterval;
            quitReasonStart = commonConfig.getQuitReasonStart() != 0 ? commonConfig.getQuitReasonStart() : quitReasonStart;
        }
    }

    /**
     * Reads the course from local storage. For a single-session course it copies the first
     * session's default duration onto the course, then returns whatever the A/B test merger makes
     * of it.
     */
    private Course loadCourse(String id) {
        Course course = Course.createFromHttpDAOById(App.appContext, id);
        if (course != null && course.isSingle()) {
            course.setSessionDuration(course.getSessionList().get(0).getDefaultDuration());
        }

        return AbTestDataMerger.getInstance().applyCourseAbTest(course);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_session_details, container, false);
        return rootView;
    }

    /**
     * Needs a non-null course, because the title is read at once. It must run before initSession
     * and setLoading, which use titleText, descText and loadingView found here.
     */
    private void initViews() {
        titleText = rootView.findViewById(R.id.title);
        descText = rootView.findViewById(R.id.desc);
        titleText.setText(course.getName());

        contentLayout = rootView.findViewById(R.id.contentLayout);
        // Each tap goes through shouldAskExitQuestion, which also increments a persisted tap
        // counter. The counter alone decides whether the reason question or the plain yes/cancel
        // dialog appears.
        rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).setOnClickListener((v) -> {
            if (shouldAskExitQuestion()) {
                showExitQuestionDialog();
            } else {
                showExitDialog();
            }
        });


        rootView.findViewById(R.id.switchLayout).setOnClickListener((v) -> {
            // Network type 0 is treated as offline. The picker is then not opened and a toast is
            // shown instead.
            int netWorkType = NetworkUtils.getNetworkType(getActivity());
            if (netWorkType == 0) {
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }
            showSoundDialog(soundData);
        });

        backgroundImage = rootView.findViewById(R.id.background);
        blurBackgroundImage = rootView.findViewById(R.id.blurBackground);
        playButton = rootView.findViewById(R.id.playBtn);
        progressSeekBar = rootView.findViewById(R.id.seekbar);
        timeText = rootView.findViewById(R.id.timeTV);
        // setSplitTrack is only available from Lollipop. Passing false draws the track
        // continuously under the thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressSeekBar.setSplitTrack(false);
        }

        // playSession runs on every tap, whatever the state. The event name is then picked from
        // playButton.isPlaying() as read after that call: not playing reports a pause.
        playButton.setListener((b) -> {
            playSession();
            String eventName = "meditating_click_play";
            if (!playButton.isPlaying()) {
                eventName = "meditating_click_pause";
            }
            Bundle bundle = new Bundle();
            bundle.putString("packageId", course.getId());
            bundle.putString("voice", course.getDefaultAudioType());
            bundle.putString("sessionId", courseSession.getId());
            bundle.putString("minute", sessionMinutes + "");
            bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
            AnalyticsTracker.trackEventWithBundle(eventName, bundle);
        });
        // Play and seek stay disabled until onPrepared knows the media duration and enables both.
        playButton.setTouchable(false);
        progressSeekBar.setEnabled(false);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startProgress;

            // Progress is in player milliseconds, because onPrepared sets max to
            // MediaPlayer.getDuration(). The clock text follows both drags and playback updates.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeText.setText(StringFormatUtils.formatClock(progress));
            }

            // The start position is remembered so onStopTrackingTouch can classify the drag. A
            // release at the same position has a difference of 0, which is not > 0, so it is
            // logged as a drag back.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
                isUserDragging = true;
            }

            // Seeking happens only on release, so a drag issues one seekTo rather than one per
            // step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserDragging = false;
                if (musicService != null) {
                    musicService.seekTo(seekBar.getProgress());
                }
                String eventName = seekBar.getProgress() - startProgress > 0 ? "meditating_drag_forward" : "meditating_drag_back";
                Bundle bundle = new Bundle();
                bundle.putString("packageId", course.getId());
                bundle.putString("voice", course.getDefaultAudioType());
                bundle.putString("sessionId", courseSession.getId());
                bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
                bundle.putString("minute", sessionMinutes + "");
                AnalyticsTracker.trackEventWithBundle(eventName, bundle);
            }
        });
        loadingView = rootView.findViewById(R.id.loading_view);
    }

    /**
     * The reload flag is ignored, so every load runs the same loadData path.
     */
    @Override
    protected void onLoadData(boolean reload) {
        loadData();
    }

    /**
     * A cached background file is shown directly. Otherwise the placeholder drawable is shown
     * while one image, cropped to the screen size, downloads into that file. Success calls
     * showBackground and failure ends the load with finishLoading(true).
     */
    private void loadBackground() {
        if (course.getBackgroundLocalStorageFile().exists()) {
            showBackground();
        } else {
            backgroundImage.setImageDrawable(course.getPlaceHolderDrawable());
            List<String> list = new ArrayList<>();
            List<File> files = new ArrayList<>();
            // The crop URL is built for the device's full screen, for example 1080 by 1920 pixels,
            // so the decoded bitmap fills the background.
            list.add(LayoutUtils.getCropUrl(
                    course.getBackgroundImg(),
                    ScreenUtils.getScreenWidth(App.appContext),
                    ScreenUtils.getScreenHeight(App.appContext)
                    ));

            files.add(course.getBackgroundLocalStorageFile());
            // A single URL and a single target file are passed at matching indexes, starting at
            // index 0.
            SequentialDownloader.downloadAll(list.toArray(new String[0]), files.toArray(new File[0]), 0, new SequentialDownloader.DownloadCallback() {
                @Override
                public void onSuccess() {
                    Log.e("error_log", "DownloadListener = completed");
                    showBackground();
                }

                public void onFailed(String url) {
                    Log.e("error_log", "DownloadListener = onDataFailed");
                    finishLoading(true);
                }


                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Log.e("error_log", "DownloadListener = " + e.getMessage());
                    // Errors are routed into onFailed, so both failure paths end with
                    // finishLoading(true).
                    onFailed(null);
                }
            });
        }
    }

    /**
     * Both branches run the same four steps in the same order. Only the source of course differs:
     * the remote details JSON or the local copy loaded in onCreate.
     */
    private void loadData() {
        if (course == null) {
            new CourseDetailsManager(courseId).getDetailsInfo(new HttpRequest.DataCallback() {
                @Override
                public void onDataSuccess(boolean isCache, String obj) {
                    course = JsonUtils.fromJson(obj, Course.class);
                    // An answer without data fails like an error.
                    if (course == null) {
                        onDataFailed(obj);
                        return;
                    }
                    initViews();
                    // The spinner starts before initSession, so it covers service binding, the
                    // background download and media preparation until onPrepared clears it.
                    setLoading(true);
                    initSession();
                    loadBackground();
                }

                @Override
                public void onDataCancel(String error) {

                }

                @Override
                public void onDataFailed(String error) {

                }
            });
        } else {
            initViews();
            setLoading(true);
            initSession();
            loadBackground();
        }

    }

    /**
     * get(courseSessionPosition) throws if the position is outside the session list. The steps
     * are: override the audio when a time-level URL was given, point the session at its local
     * file, hide the title for single-session courses, log two events, and bind the service last.
     */
    private void initSession() {
        courseSession = course.getSessionList().get(courseSessionPosition);
        if (!TextUtils.isEmpty(timeLevelUrl)) {
            courseSession.setDefaultAudio(timeLevelUrl);
        }
        // The session's local file is where the course download stores this audio.
        courseSession.setFileName(course.getSessionLocalStorageFile(parseFileName(courseSession.getDefaultAudio())).getPath());
        // This copy of the session's audio URI is what showBackground, onProgress and getPlayPath
        // compare against later.
        audioUri = courseSession.getAudioUri();
        if (course.isSingle()) {
            titleText.setVisibility(View.INVISIBLE);
        }
        descText.setText(courseSession.getTitle());

        Log.e("mAudioUri", "timeLevelAudioUrl = " + timeLevelUrl);
        Log.e("mAudioUri", "SessionDetailsFragment = " + parseFileName(timeLevelUrl));
        Log.e("mAudioUri", "SessionDetailsFragment = " + audioUri + " ， " + courseSessionPosition);

        Bundle bundle = new Bundle();
        bundle.putString("packageId", course.getId());
        bundle.putString("sessionId", courseSession.getId());
        bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
        bundle.putString("minute", sessionMinutes + "");
        bundle.putString("voice", course.getDefaultAudioType());
        AnalyticsTracker.trackEventWithBundle("meditating_show", bundle);

        MobclickAgent.onEvent(App.appContext, "__cust_event_2");
        Bundle bundle1 = new Bundle();
        bundle1.putString("packageId", course.getId());
        bundle1.putString("voice", course.getDefaultAudioType());
        bundle1.putString("sessionId", courseSession.getId());
        bundle1.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
        bundle1.putString("minute", sessionMinutes + "");
        AnalyticsTracker.trackEventWithBundle("meditating_waiting", bundle1);

        // Binding comes after course and courseSession are set, because the connection's listeners
        // read both as soon as playback events arrive.
        bindMusicService();
    }

    /**
     * A streamed HTTP audio URI triggers a preload and keeps the spinner on until onPrepared
     * clears it. The bitmap is decoded at full size and a blurred copy fades to 0.7 alpha over
     * 1000 ms after a 500 ms delay. Playback is requested 500 ms later, and if the service is not
     * bound by then that call does nothing.
     */
    private void showBackground() {
        if (StringFormatUtils.isHttpUrl(audioUri)) {
            setLoading(true);
            SessionPreloader.preload(App.appContext, courseSession, false, null);
        }
        finishLoading(false);
        contentLayout.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapFactory.decodeFile(course.getBackgroundLocalStorageFile().getAbsolutePath());
        backgroundImage.setImageBitmap(bitmap);
        blurBackgroundImage.setImageBitmap(BlurUtils.blur(getContext(), bitmap));
        blurBackgroundImage.animate().alpha(0.7f).setStartDelay(500).setInterpolator(new LinearInterpolator()).setDuration(1000).start();
        rootView.postDelayed(() -> playSession(), 500);
    }

    /**
     * Returns early when the state is unchanged, so repeated calls do not restart the animation.
     * Loading shows a view spinning 0 to 360 degrees about its centre every 2000 ms, repeating
     * without end.
     */
    private void setLoading(boolean loading) {
        if (isLoading == loading) {
            return;
        }
        loadingView.clearAnimation();
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(2000);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(RotateAnimation.INFINITE);
            loadingView.startAnimation(animation);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.clearAnimation();
        }
        isLoading = loading;
    }


    /**
     * Yes logs the close and ends the session. Cancel only dismisses. The back key also lands
     * here, so it never shows the question dialog and never counts a tap.
     */
    private void showExitDialog() {
        new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).content(R.string.course_session_exit).cancelable(true).positiveText(R.string.yes)
                .positiveColorRes(R.color.textColorGray1).negativeColorRes(R.color.textColorGray1).onPositive((dialog, which) -> {
            if (course != null) {
                Bundle bundle = new Bundle();
                bundle.putString("packageId", course.getId());
                bundle.putString("sessionId", courseSession.getId());
                bundle.putString("minute", sessionMinutes + "");
                bundle.putString("voice", course.getDefaultAudioType());
                bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
                AnalyticsTracker.trackEventWithBundle("meditating_click_close", bundle);
            }
            // The course null check guards only the analytics. closeSession runs either way.
            closeSession(false);
        }).negativeText(R.string.cancel_upper).build().show();
    }

    /**
     * The play button is reset and then set to null, so the service listener callbacks, which
     * check playButton for null, stop touching it. The service is unbound before the activity
     * finishes. Every caller shown passes false, so the exit animation branch is not taken by
     * them.
     */
    private void closeSession(boolean isFinish) {
        if (playButton != null) {
            playButton.reset();
            playButton = null;
        }
        setLoading(false);
        unbindMusicService();
        getActivity().finish();
        if (isFinish) {
            getActivity().overridePendingTransition(R.anim.stay_anim, R.anim.exit_anim);
        }
    }

    /**
     * closeSession and onDestroy both unbind. Unbinding a connection that is not bound throws
     * IllegalArgumentException on Android, and it is caught and printed here.
     */
    private void unbindMusicService() {
        try {
            getActivity().unbindService(musicServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later in
     * musicServiceConnection.onServiceConnected.
     */
    private void bindMusicService() {
        try {
            Intent service = new Intent(getActivity(), MusicThreadService.class);
            getActivity().bindService(service, musicServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the exit event when a course was loaded, then unbinds (harmless if closeSession already
     * did) and removes the EventBus registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (course != null) {
            Bundle bundle = new Bundle();
            bundle.putString("packageId", course.getId());
            bundle.putString("sessionId", courseSession.getId());
            bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
            bundle.putString("minute", sessionMinutes + "");
            bundle.putString("voice", course.getDefaultAudioType());
            AnalyticsTracker.trackEventWithBundle("meditating_exit", bundle);
        }
        unbindMusicService();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Any configuration change delivered to this fragment ends the session instead of rebuilding
     * the player screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closeSession(false);
    }

    /**
     * Back shows the plain exit dialog and consumes the key. Other keys fall through to the base
     * class.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * The bundle should carry the keys read in onCreate: params_course_id,
     * params_course_session_position, params_from, params_session_time_level_url and
     * params_session_time.
     */
    public static Fragment newInstance(Bundle bundle) {
        SessionDetailsFragment fragment = new SessionDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * On connect it stores the service, installs the progress and effect-start listeners, and
     * starts the background sound if loadSoundData has already chosen one. Disconnection does
     * nothing, so musicService keeps its last value.
     */
    ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicThreadService.MusicBinder binder = (MusicThreadService.MusicBinder) service;
            musicService = binder.getService();
            musicService.setProgressListener(new MusicThreadService.MusicProgressListener() {
                // Fires when the service reports a start. It animates the button, logs a
                // successful load when course and session are known, and calls playSession again.
                @Override
                public void onStart() {
                    if (playButton != null) {
                        playButton.startAnimation();
                    }

                    if (course != null && courseSession != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("packageId", course.getId());
                        bundle.putString("sessionId", courseSession.getId());
                        bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
                        bundle.putString("minute", sessionMinutes + "");
                        bundle.putString("voice", course.getDefaultAudioType());
                        AnalyticsTracker.trackEventWithBundle("meditating_loading_success", bundle);
                    }
                    playSession();
                }

                // Stops the button animation and pauses the session audio when the service reports
                // a stop.
                @Override
                public void onStop() {
                    if (playButton != null) {
                        playButton.stopAnimation(null);
                    }
                    if (musicService != null) {
                        musicService.pauseMusic();
                    }
                }

                // The UI work is posted to the seek bar's UI thread. Inside the post the null
                // check covers a session closed in between, since closeSession sets playButton to
                // null. The seek bar max is the media length in milliseconds, matching the
                // positions used by onProgress and seekTo.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressSeekBar.post(() -> {
                        if (progressSeekBar == null || playButton == null) {
                            return;
                        }
                        durationSeconds = mp.getDuration() / 1000;
                        progressSeekBar.setMax(mp.getDuration());
                        progressSeekBar.setProgress(0);
                        progressSeekBar.setEnabled(true);
                        playButton.setTouchable(true);
                        setLoading(false);
                    });
                    // Each prepare builds a history entry, caches it under its id as JSON and
                    // broadcasts it, so subscribers see the session as started.
                    CourseHistory history = CourseHistory.createFromCourseAndSession(course, courseSessionPosition, courseSession);
                    CacheCleaner.getInstance(App.appContext).put(history.getId(), JsonUtils.toJson(history));
                    EventBus.getDefault().post(new CourseHistoryCreatedEvent(history));
                    if (UserProxy.getInstance().isLogin()) {
                        // The code letter comes from the voice: "male" gives m and anything else
                        // gives f. The number is 5, 10 or 15 for those lengths and 20 for any
                        // other value, so a 12-minute female session sends "f20".
                        String audioType;
                        if (course.getDefaultAudioType().equals("male")) {
                            if (sessionMinutes == 5) {
                                audioType = "m5";
                            } else if (sessionMinutes == 10) {
                                audioType = "m10";
                            } else if (sessionMinutes == 15) {
                                audioType = "m15";
                            } else
                                audioType = "m20";
                        } else {
                            if (sessionMinutes == 5) {
                                audioType = "f5";
                            } else if (sessionMinutes == 10) {
                                audioType = "f10";
                            } else if (sessionMinutes == 15) {
                                audioType = "f15";
                            } else
                                audioType = "f20";
                        }
                        // The false flag marks a started, unfinished session. onCompletion sends
                        // the same request with true.
                        new CourseProgressManager().doRequest(course, courseSession.getId(), false, audioType);
                    }
                    if (playButton != null) {
                        playButton.startAnimation();
                    }
                }

                // Percent is the buffered share of the media. Secondary progress is max times
                // percent over 100, so a 600000 ms track at 40 percent shows 240000. Updates only
                // happen while playing and not dragging, and any exception, such as one from a
                // player in an unusable state, is caught and printed.
                @Override
                public void onProgress(MediaPlayer mp, int percent) {
                    try {
                        if (mp.isPlaying() && !isUserDragging && progressSeekBar != null) {
                            progressSeekBar.setProgress(mp.getCurrentPosition());
                            int progress = (int) (progressSeekBar.getMax() * (percent * 1f / 100));
                            StringFormatUtils.isHttpUrl(audioUri);
                            progressSeekBar.setSecondaryProgress(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Returns early once the session is closed or not loaded. Otherwise it records the
                // finished session with its length in seconds, opens the share screen and finishes
                // the activity only after the button's stop animation ends, and reports completion
                // for logged-in users.
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("SessionDetailsFragment", "mCourse.finishSession onCompletion");
                    if (playButton == null || course == null || courseSession == null) {
                        return;
                    }
                    course.finishSession(courseSessionPosition, courseSession, durationSeconds);
                    playButton.stopAnimation(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FullActivity.startShare(getActivity(), course.getId(), courseSessionPosition, sessionMinutes + "", fromSource);
                            getActivity().finish();
                        }
                    });

                    if (UserProxy.getInstance().isLogin()) {
                        String audioType;
                        if (course.getDefaultAudioType().equals("male")) {
                            if (sessionMinutes == 5) {
                                audioType = "m5";
                            } else if (sessionMinutes == 10) {
                                audioType = "m10";
                            } else if (sessionMinutes == 15) {
                                audioType = "m15";
                            } else
                                audioType = "m20";
                        } else {
                            if (sessionMinutes == 5) {
                                audioType = "f5";
                            } else if (sessionMinutes == 10) {
                                audioType = "f10";
                            } else if (sessionMinutes == 15) {
                                audioType = "f15";
                            } else
                                audioType = "f20";
                        }
                        new CourseProgressManager().doRequest(course, courseSession.getId(), true, audioType);
                    }
                }
            });
            // Hides the global loading indicator that onSwitchSoundEvent shows while a new sound
            // starts.
            musicService.setEffectStartListener(new MusicThreadService.EffectStartListener() {
                @Override
                public void onStarted() {
                    ActivityUtils.hideLoading();
                }
            });
            // Covers the case where the sound catalogue arrived before binding. When currentSound
            // is still null, the loadSoundData callback starts it later.
            playBackgroundSound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * A null or empty URL yields the session id, or "" when no session is set yet.
     */
    public String parseFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String[] parts = url.split("/");
                // The file name is the last path segment, as the course download names its
                // files: ".../audio/s1_f10.mp3" gives "s1_f10.mp3". "/" splits to an empty
                // array, so its index fails and the session id is used instead.
                return parts[parts.length - 1];
            } catch (Exception e) {
                if (courseSession != null) {
                    return courseSession.getId();
                } else {
                    return "";
                }
            }
        }
        if (courseSession != null) {
            return courseSession.getId();
        } else {
            return "";
        }
    }

    /**
     * The A/B merger rewrites the raw JSON before parsing. On success a quiet entry with id "0" is
     * put at index 0 when the fragment is attached, the sound to play is chosen, and it is
     * started.
     */
    protected void loadSoundData() {

        HttpRequest.DataCallback dataCallback = new HttpRequest.DataCallback() {
            @Override
            public void onDataSuccess(boolean isCache, String obj) {
                Log.e("error_log", "onDataSuccess");
                soundData = JsonUtils.fromJson(obj, MeditationSoundData.class);
                if (getActivity() != null && soundData != null && soundData.getItems() != null) {
                    MeditationSound quietSound = new MeditationSound();
                    quietSound.setName(getActivity().getString(R.string.quiet));
                    quietSound.setId("0");
                    quietSound.setSubTitle(getActivity().getString(R.string.quiet));
                    soundData.getItems().add(0, quietSound);
                }
                MeditationSound defaultBgm = getDefaultSound();

                // The session's default sound is used if no effect is playing (none can before the
                // service is bound) and a default exists. Otherwise the saved background music is
                // used, which may be null, and then nothing plays. A sound chosen before the
                // service is bound starts when it connects.
                if ((musicService == null || !musicService.isEffectPlaying()) && defaultBgm != null) {
                    Log.e("getDefaultBgm", "defaultBgm1");
                    currentSound = defaultBgm;
                } else {

                    Log.e("getDefaultBgm", "defaultBgm2");
                    currentSound = CommonDataManager.getInstance().getBackgroundMusic();
                }
                // Runs on a new thread and does nothing if the service is not bound yet.
                playBackgroundSound();
            }

            @Override
            public void onDataCancel(String error) {
                // Cancel and failure leave soundData null, so the switch button's showSoundDialog
                // shows a toast and returns.
                Log.e("error_log", "onDataCancel = " + error);

            }

            @Override
            public void onDataFailed(String error) {
                Log.e("error_log", "onDataFailed = " + error);

            }

            @Override
            public String onDataPreprocessing(String obj) {
                Log.e("error_log", "onDataPreprocessing");
                return AbTestDataMerger.getInstance().applySoundAbTests(obj);
            }
        };
        MeditationManager manager = new MeditationManager();
        manager.getSoundData(dataCallback);

    }

    /**
     * Shared by the sound dialog and the exit question dialog. Each sets it while showing and
     * clears it on dismiss, and either refuses to open while it is set.
     */
    private boolean isSoundDialogShowing = false;

    /**
     * A list of a single item, such as only the inserted quiet entry, is treated like missing
     * data: a toast and no dialog. Setup continues by locating the current sound, opening its
     * pager page, and syncing the volume slider with the service.
     */
    public void showSoundDialog(final MeditationSoundData data) {
        Log.e("showDialogForSound", "showDialogForSound");
        if (getActivity() == null || data == null || data.getItems() == null || data.getItems().size() == 1) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.doing), Toast.LENGTH_SHORT).show();
            Log.e("showDialogForSound", "showDialogForSound1");
            return;
        }
        if (isSoundDialogShowing) {
            Log.e("showDialogForSound", "showDialogForSound2");
            return;
        }

        isSoundDialogShowing = true;

        Activity activity = getActivity();

        soundDialog = new Dialog(activity, R.style.SoundDialog);
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_background_sound, null);

        TextView title = popupView.findViewById(R.id.title);
        title.setText(getString(R.string.background_music));
        ViewPager viewPager = popupView.findViewById(R.id.viewpager);
        SeekBar seekBar = popupView.findViewById(R.id.seek_bar);
        // A sound not in the list, or no current sound, maps to index 0.
        selectedSoundIndex = findSoundIndex(soundData, currentSound);
        soundPagerAdapter = new SoundSwitchSoundPagerAdapter(data, selectedSoundIndex);
        viewPager.setAdapter(soundPagerAdapter);

        // each pager page holds eight sounds
        int pagerIndex = selectedSoundIndex / 8;
        viewPager.setCurrentItem(pagerIndex);

        // The indicator gets one dot per adapter page. For example, selected index 11 opens page 1
        // and marks dot 1.
        PageIndicatorView pageIndicatorView = popupView.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setCount(soundPagerAdapter.getCount()); // specify total count of indicators
        pageIndicatorView.setSelection(pagerIndex);      // select current position

        // The slider runs 0 to 100 against a volume of 0 to 1, so 0.35 shows as 35. With no
        // current sound it shows 50 and the service is set to 0.5.
        seekBar.setMax(100);
        if (currentSound != null) {
            seekBar.setProgress((int) (currentSound.getBackgroundVolume() * 100));
            if (musicService != null)
                musicService.setEffectVolume((currentSound.getBackgroundVolume()));
        } else {
            seekBar.setProgress(50);
            if (musicService != null)
                musicService.setEffectVolume(0.5f);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 37 becomes 0.37, rounded half up to two decimals. Every change,
                // including each step of a drag, updates the sound and the service and logs an
                // event.
                float volume = new BigDecimal((float) progress / 100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                Log.e("onProgressChanged", volume + "");
                if (currentSound != null) {
                    currentSound.setBackgroundVolume(volume);
                }
                if (musicService != null) {
                    musicService.setEffectVolume((volume));
                }

                Bundle bundle = new Bundle();
                bundle.putString("packageId", course.getId());
                bundle.putString("voice", course.getDefaultAudioType());
                bundle.putString("sessionId", courseSession.getId());
                bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
                bundle.putString("minute", sessionMinutes + "");
                AnalyticsTracker.trackEventWithBundle("meditating_bg_adjust", bundle);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //指示器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageIndicatorView != null) {
                    pageIndicatorView.setSelection(position);      // select current position
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        title.setText(R.string.sound_details_sound_title);
        ImageView soundClose = popupView.findViewById(R.id.soundClose);
        soundClose.setOnClickListener(soundCloseView -> {
            soundDialog.dismiss();

        });

        soundDialog.setContentView(popupView);
        ViewGroup.LayoutParams layoutParams = popupView.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = DensityUtils.dpToPx(activity, 505);
        popupView.setLayoutParams(layoutParams);

        soundDialog.setCanceledOnTouchOutside(true);
        soundDialog.getWindow().setGravity(Gravity.BOTTOM);
        soundDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        soundDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On dismiss the slider's final volume is stored on currentSound and saved as the
        // background music, so getSelectedSound and getDefaultSound prefer it from then on.
        // Clearing soundPagerAdapter makes onSwitchSoundEvent ignore any later selection events.
        soundDialog.setOnDismissListener(dialog -> {
            if (seekBar != null && currentSound != null && currentSound != null) {
                float volume = new BigDecimal((float) seekBar.getProgress() / 100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                Log.e("onProgressChanged", "--" + volume);
                currentSound.setBackgroundVolume(volume);
                CommonDataManager.getInstance().saveBackgroundMusic(currentSound);
            }
            setLoading(false);
            if (soundDialog != null) {
                soundDialog.dismiss();
            }
            soundPagerAdapter = null;
            soundDialog = null;
            isSoundDialogShowing = false;

        });
        soundDialog.show();
    }

    /**
     * Matches by id against each item in order and returns the first hit. No match gives 0.
     */
    private int findSoundIndex(MeditationSoundData data, MeditationSound currentSound) {
        if (currentSound == null || data.getItems() == null) {
            return 0;
        }

        for (int i = 0; i < data.getItems().size(); i++) {
            if (data.getItems().get(i).getId().equals(currentSound.getId())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Delivered on the main thread and only acted on while the sound dialog is open, since the
     * adapter is null otherwise. When the session is not playing, the sound is set at once and
     * started on a thread with the flags true, true. When it is playing, the change is logged and
     * a thread picks the sound and starts it with true, false. The spinner is then hidden by the
     * effect-start listener, or directly for the quiet entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchSoundEvent(SoundSelectedEvent event) {
        Log.e("onSwitchSoundEvent", "onSwitchSoundEvent = " + event.position);
        if (soundPagerAdapter == null || musicService == null || soundData == null || soundData.getItems() == null) {
            return;
        }
        // Choosing the sound that is already selected does nothing.
        if (selectedSoundIndex == event.position) {
            return;
        }
        // Only a real switch shows the spinner.
        ActivityUtils.showLoading(getActivity(), getString(R.string.doing), true);
        soundPagerAdapter.setSelectedSound(event.position);
        selectedSoundIndex = event.position;
        if (!musicService.isPlaying()) {
            this.currentSound = soundData.getItems().get(event.position);
            ActivityUtils.hideLoading();
            Thread aThread = new Thread() {
                @Override
                public void run() {
                    if (musicService != null && currentSound != null) {
                        musicService.playEffect(currentSound.getAudioUri(), true, true);
                    }
                }
            };
            aThread.start();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageId", course.getId());
        bundle.putString("voice", course.getDefaultAudioType());
        bundle.putString("sessionId", courseSession.getId());
        bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
        bundle.putString("minute", sessionMinutes + "");
        AnalyticsTracker.trackEventWithBundle("meditating_bg_click", bundle);
        AnalyticsTracker.trackEventWithBundle("meditating_bg_change", bundle);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (soundData != null && soundData.getItems() != null)
                    currentSound = soundData.getItems().get(event.position);
                if (musicService != null && currentSound != null) {
                    if (currentSound.isQuiet()) {
                        rootView.post(() -> ActivityUtils.hideLoading());
                    }
                    musicService.playEffect(currentSound.getAudioUri(), true, false);
                }
            }
        };
        thread.start();
    }

    /**
     * The path is resolved again on every call, so a download that completed mid-session is picked
     * up on the next play.
     */
    private void playSession() {
        if (musicService != null) {
            String url = getPlayPath();
            Log.e("playUrlorLocalPath", "playUrlorLocalPath = " + url);
            musicService.playMusic(url, false);
        }
    }

    /**
     * playEffect runs on its own thread so the caller, often the main thread, does not wait on it.
     */
    private void playBackgroundSound() {
        Thread aThread = new Thread(() -> {
            if (musicService != null && currentSound != null) {
                musicService.playEffect(currentSound.getAudioUri(), true, false);
            }
        });
        aThread.start();
    }

    /**
     * Every call reads all download records, and the first record whose URL exactly equals
     * audioUri wins.
     */
    private String getPlayPath() {
        TasksManagerDBController dbController = new TasksManagerDBController();
        List<SessionDownLoadBean> downLoadBeans = dbController.getAllSessionData();
        // The downloaded copy of the chosen audio (matched by URL, so by its 5/10/15-min level) is
        // played from disk. Otherwise audioUri is streamed.
        for (SessionDownLoadBean bean : downLoadBeans) {
            if (bean.getUrl().equals(audioUri)) {
                return bean.getPath().getAbsolutePath();
            }
        }
        return audioUri;
    }


    /**
     * Used only to fill the analytics soundId: the saved background music if there is one,
     * otherwise the session default, which may be null.
     */
    private MeditationSound getSelectedSound() {
        MeditationSound meditationSound = CommonDataManager.getInstance().getBackgroundMusic();
        if (meditationSound != null) {
            return meditationSound;
        }
        return getDefaultSound();
    }

    /**
     * Returns null whenever saved music with a non-blank id exists, when the session or catalogue
     * is not loaded yet, or when no item has the session's default id.
     */
    private MeditationSound getDefaultSound() {
        MeditationSound backgroundMusic = CommonDataManager.getInstance().getBackgroundMusic();
        // a saved background sound takes precedence over the session default
        if (backgroundMusic != null && !StringFormatUtils.isBlank(backgroundMusic.getId())) {
            Log.e("getDefaultBgm", "empty1");
            return null;
        }
        if (courseSession == null || soundData == null || soundData.getItems() == null) {
            Log.e("getDefaultBgm", "empty2");
            return null;
        }

        String defaultSoundId = courseSession.getDefaultSoundId();
        for (int index = 0; index < soundData.getItems().size(); index++) {
            if (soundData.getItems().get(index).getId().equals(defaultSoundId)) {
                return soundData.getItems().get(index);
            }
        }
        Log.e("getDefaultBgm", "empty3");

        return null;
    }


    /**
     * Opening it logs a show event and marks the shared dialog flag. Picking a reason or tapping
     * close logs it and dismisses. Dismissal always ends the session, after opening MainActivity
     * when the source is "startGuide". Touches outside do not dismiss it.
     */
    public void showExitQuestionDialog() {
        if (isSoundDialogShowing) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageId", course.getId());
        bundle.putString("sessionId", courseSession.getId());
        bundle.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
        bundle.putString("minute", sessionMinutes + "");
        bundle.putString("voice", course.getDefaultAudioType());
        AnalyticsTracker.trackEventWithBundle("meditating_question_show", bundle);

        isSoundDialogShowing = true;
        Activity activity = getActivity();
        exitDialog = new Dialog(activity, R.style.SoundDialog);
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_exit_session, null);
        CustomListView mListView = popupView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.mListView);
        ImageView closeImage = popupView.findViewById(R.id.closeImage);
        // Item clicks log mDatas[position], so the list adapter must show these strings in the
        // same order.
        String[] mDatas = getResources().getStringArray(R.array.exit_question);
        mListView.setAdapter(new ExitQuestionAdapter(getActivity(), mDatas));

        closeImage.setOnClickListener((v) -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("packageId", course.getId());
            bundle1.putString("voice", course.getDefaultAudioType());
            bundle1.putString("sessionId", courseSession.getId());
            bundle1.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
            bundle1.putString("minute", sessionMinutes + "");
            AnalyticsTracker.trackEventWithBundle("meditating_question_close", bundle1);
            if (exitDialog != null)
                exitDialog.dismiss();

        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("packageId", course.getId());
            bundle1.putString("sessionId", courseSession.getId());
            bundle1.putString("voice", course.getDefaultAudioType());
            bundle1.putString("soundId", getSelectedSound() != null ? getSelectedSound().getId() : "");
            bundle1.putString("minute", sessionMinutes + "");
            bundle1.putString("choice", mDatas[position] + "");
            AnalyticsTracker.trackEventWithBundle("meditating_question_click", bundle1);
            if (exitDialog != null)
                exitDialog.dismiss();
        });
        exitDialog.setContentView(popupView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupView.getLayoutParams();
        // The dialog spans the screen minus 20 dp per side. At 1080 px wide and density 3 that is
        // 1080 - 120 = 960 px.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(activity, 20) * 2;
        popupView.setLayoutParams(layoutParams);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.getWindow().setGravity(Gravity.CENTER);
        exitDialog.getWindow().setWindowAnimations(R.style.BottomDialog_AnimationIn);
        exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        exitDialog.setOnDismissListener(dialog -> {
            setLoading(false);
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            if ("startGuide".equals(fromSource)) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
            closeSession(false);
            exitDialog = null;
            isSoundDialogShowing = false;

        });
        exitDialog.show();
    }

    /**
     * 是否应该询问用户原因 退出session
     */
    private boolean shouldAskExitQuestion() {
        // A missing key reads as 1, so the first tap ever is tap 1. With start 3 and interval 4,
        // taps 3, 7 and 11 ask, because 7 - 3 = 4 and 4 % 4 = 0.
        long tapCount = PreferenceUtils.getLong2("key_click_exit_session_times", 1);
        PreferenceUtils.putLong2("key_click_exit_session_times", tapCount + 1);
        // tapCount numbers the close-button taps from 1 and is saved before the check, so every tap
        // counts whether or not a dialog follows. With the defaults start 2 and interval 2, taps
        // 2, 4, 6 and so on ask, and taps 1, 3 and 5 get the plain exit dialog. No tap before the
        // start asks. The non-zero interval test keeps the modulo from dividing by zero.
        return (tapCount == quitReasonStart || (quitReasonInterval != 0 && ((tapCount - quitReasonStart) > 0) && ((tapCount - quitReasonStart) % quitReasonInterval) == 0));
    }

    @Override
    protected String getScreenName() {
        return "Meditating-play";
    }

}
