/*
 * Full-screen player for one meditation sound. onCreate reads the chosen sound from the arguments,
 * binds to the music service and registers for events; onLoadData then fills a horizontal pager
 * with every sound, and the page the pager settles on decides which track plays. Selecting a page
 * pauses playback and disables the play button until the player reports onPrepared. A countdown
 * pauses playback when it runs out and is re-armed from timeIndex, and two dialogs let the user
 * pick a timer or jump to another sound, the latter answering through a SoundSelectedEvent.
 * Closing by button, back key or configuration change unbinds, finishes the activity and logs the
 * session length in seconds.
 */
package com.minovex.color.ui.sound;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.download.SoundDownloader;
import com.minovex.color.common.event.SoundSelectedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.music.MusicThreadService;
import com.minovex.color.common.ui.BaseLoadDataFragment;
import com.minovex.color.common.widget.CountDownTextView;
import com.minovex.color.common.widget.PlayButton;
import com.minovex.color.model.meditation.MeditationManager;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.model.sound.MeditationSoundData;
import com.minovex.color.ui.setting.RatingPromptHelper;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.format.StringFormatUtils;
import com.rd.PageIndicatorView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own pager for page changes, and to clicks on the close, switch and time views.
 */
public class SoundDetailsFragment extends BaseLoadDataFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewGroup rootView;
    /**
     * closePlayer sets this to null, so callbacks that may still run afterwards check it first.
     */
    private PlayButton playButton;
    //播放器
    private MusicThreadService musicService;

    /**
     * Full sound list behind the pager: the locally stored copy from onCreate, or else the one
     * fetched in onLoadData. The dialog buttons do nothing while it is null.
     */
    private MeditationSoundData soundData;
    /**
     * Starts as the sound passed in the arguments; scheduleTrackChange replaces it with the
     * pager's current item.
     */
    private MeditationSound sound;
    /**
     * -1 matches no pager item, so the first scheduleTrackChange that finds the player connected
     * loads a track.
     */
    private int currentPosition = -1;
    /**
     * Address last handed to the player; when it is an http URL the sound is also downloaded.
     */
    private String audioUri;
    /**
     * Index into both selectedCountDownMillis' table and the time dialog's labels; the default 4
     * picks the last entry of each, whose table value is -1.
     */
    private int timeIndex = 4;
    /**
     * Labels the next page-change event: onSwitchSoundEvent clears it just before its jump so that
     * change logs "tap", and onPageSelected sets it back to true.
     */
    private boolean switchByUser = true;
    /**
     * Skips the analytics event for the first onPageSelected, which comes from setupPager's own
     * setCurrentItem. When the start index is 0 the pager's current item does not change, so
     * setupPager clears the flag itself.
     */
    private boolean ignorePageChange = true;
    private CountDownTextView countDownText;
    private ImageView loadingView;
    /**
     * Mirrors what the spinner shows, so setLoading returns early when asked for the state already
     * on screen.
     */
    private boolean loadingShown;
    /**
     * Set in onCreate; closePlayer reports the seconds elapsed since then.
     */
    private long startTime;
    private SoundDetailsPagerAdapter pagerAdapter;
    //时间
    private TextView timeText;
    //标题
    private TextView titleText;
    private TextView progressText;
    private ViewPager viewPager;
    private ViewGroup contentLayout;

    /**
     * Stores the bound service and installs a progress listener that keeps the play button,
     * countdown and spinner in step with the player.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MusicThreadService.MusicBinder musicBinder = (MusicThreadService.MusicBinder) binder;
            musicService = musicBinder.getService();
            musicService.setProgressListener(new MusicThreadService.MusicProgressListener() {
                @Override
                public void onStart() {
                    if (null != playButton) {
                        playButton.startAnimation();
                    }
                    if (null != countDownText) {
                        countDownText.resume();
                    }
                    // Resumes the track, from the downloaded local file when one exists.
                    if (musicService != null && sound != null) {
                        audioUri = sound.getAudioUri();
                        musicService.playMusic(audioUri, true);
                    }
                }

                @Override
                public void onStop() {
                    if (null != playButton) {
                        playButton.stopAnimation(null);
                    }
                    musicService.pauseMusic();
                    if (null != countDownText) {
                        countDownText.pause();
                    }
                }

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Runs once a track is ready: re-enables the button that onPageSelected
                    // disabled and hides the spinner, posted to the button's queue. Any exception
                    // here, for example once closePlayer has nulled playButton, is printed and
                    // ignored.
                    try {
                        playButton.setTouchable(true);
                        playButton.post(() -> {
                            setLoading(false);
                        });
                        playButton.startAnimation();
                        countDownText.resume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // A track change that ran before the connection arrived loaded nothing: run it now.
            if (pagerAdapter != null) {
                scheduleTrackChange();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sound = JsonUtils.fromJson(getArguments().getString("params_sound"), MeditationSound.class);
            // With a locally stored list, onLoadData can build the pager at once instead of
            // waiting for the network.
            soundData = MeditationManager.getSoundDataFromLocal();
            applySoundAbTest(sound);
        }
        // Binding starts before any view exists, so the connection may arrive before or after
        // setupPager; that is why both onServiceConnected and setupPager call scheduleTrackChange.
        bindMusicService();
        startTime = System.currentTimeMillis();
        // Needed for onSwitchSoundEvent to be delivered.
        EventBus.getDefault().register(this);
    }

    private void bindMusicService() {
        Intent intent = new Intent(getActivity(), MusicThreadService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_sound_details, container, false);
        bindViews();
        AnalyticsTracker.trackEventWithValues("playing_show", "soundid", sound.getId());
        return rootView;
    }

    /**
     * Looks up the views and wires their listeners; the play button starts untouchable until
     * onPrepared enables it.
     */
    private void bindViews() {
        timeText = rootView.findViewById(R.id.time);
        titleText = rootView.findViewById(R.id.title);
        progressText = rootView.findViewById(R.id.progress);
        playButton = rootView.findViewById(R.id.playBtn);
        viewPager = rootView.findViewById(R.id.viewpager);
        countDownText = rootView.findViewById(R.id.tv_count_down);
        loadingView = rootView.findViewById(R.id.loading_view);
        contentLayout = rootView.findViewById(R.id.contentLayout);

        timeText.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.switchLayout).setOnClickListener(this);
        // A tap hands the current track to playMusic; the countdown then follows the button's
        // isPlaying state, and the analytics event name is chosen from that same state.
        playButton.setListener(button -> {
            if (musicService != null) {
                musicService.playMusic(audioUri, true);
            }
            if (null != countDownText)
                if (playButton.isPlaying()) {
                    countDownText.resume();
                } else {
                    countDownText.pause();
                }
            AnalyticsTracker.trackEventWithValues(playButton.isPlaying() ? "playing_click_play" : "playing_click_pause",
                    "soundid", sound.getId());
        });
        playButton.setTouchable(false);
        // When the countdown ends, playback pauses, the button stops animating and the countdown
        // is re-armed with the same selected duration.
        countDownText.setCountDownListener(() -> {
            if (null != playButton) {
                playButton.stopAnimation(null);
            }
            if (musicService != null) {
                musicService.pauseMusic();
            }
            countDownText.setCountDownMS(selectedCountDownMillis());
        });
    }

    @Override
    protected void onLoadData(boolean isManual) {
        if (soundData == null) {
            new MeditationManager().getSoundData(new HttpRequest.DataCallback() {
                @Override
                public void onDataSuccess(boolean fromCache, String response) {
                    soundData = JsonUtils.fromJson(response, MeditationSoundData.class);
                    // An answer without data fails like an error.
                    if (soundData == null) {
                        onDataFailed(response);
                        return;
                    }
                    setupPager();
                }

                @Override
                public void onDataCancel(String response) {
                    // Cancel and failure both end loading with true, while a successful setupPager
                    // passes false.
                    finishLoading(true);
                }

                @Override
                public void onDataFailed(String response) {
                    finishLoading(true);
                }
            });
        } else {
            setupPager();
            new MeditationManager().getSoundData(null);
        }
    }

    /**
     * Builds the pager over the full list and jumps without animation to the passed-in sound's
     * index. An offscreen limit of 2 keeps two pages on each side alive. scheduleTrackChange then
     * starts the track for the settled item, and the content layout is shown only after loading is
     * finished.
     */
    private void setupPager() {
        pagerAdapter = new SoundDetailsPagerAdapter(getFragmentManager(), soundData.getItems());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        int soundIndex = soundData.indexOf(sound);
        if (soundIndex == 0) ignorePageChange = false;
        viewPager.setCurrentItem(soundIndex, false);
        scheduleTrackChange();
        finishLoading(false);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Every change of page pauses playback, stops the button and disables it at once; the new
     * track is loaded later by scheduleTrackChange. Example: swiping from page 2 to 3 pauses here,
     * then once scrolling goes idle and 500 ms pass, currentPosition becomes 3 and track 3 plays.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentPosition != position) {
            if (musicService != null) {
                musicService.pauseMusic();
            }
            if (null != playButton) {
                playButton.stopAnimation(null);
                playButton.setTouchable(false);
            }
            if (null != countDownText) {
                countDownText.pause();
            }
        }
        if (ignorePageChange) {
            ignorePageChange = false;
        } else {
            // Logs "switch" for swipes and "tap" for picks from the sound dialog, with the id of
            // the newly selected sound.
            AnalyticsTracker.trackEventWithValues("playing_change", switchByUser ? "switch" : "tap",
                    soundData.getItems().get(position).getId());
        }
        // Reset so that only the one change following a dialog pick counts as a tap.
        switchByUser = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                scheduleTrackChange();
                break;
        }
    }

    /**
     * Runs 500 ms later so it reads the page the pager finally settled on. It acts only when the
     * position really changed, so repeated idle states don't restart playback, and only once the
     * player service is connected; onServiceConnected schedules it again. Any exception inside is
     * printed and swallowed.
     */
    private void scheduleTrackChange() {
        rootView.postDelayed(() -> {
            try {
                int currentItem = viewPager.getCurrentItem();
                if (currentPosition != currentItem && musicService != null) {
                    currentPosition = currentItem;
                    sound = soundData.getItems().get(currentPosition);
                    applySoundAbTest(sound);
                    audioUri = sound.getAudioUri();
                    titleText.setText(sound.getName());
                    // One-based counter: item 0 of 12 sounds reads "1/12".
                    progressText.setText((currentPosition + 1) + "/" + soundData.getItems().size());
                    musicService.playMusic(audioUri, true);
                    // A remote address means the track streams: the spinner shows until onPrepared
                    // hides it, while SoundDownloader fetches the sound in the background.
                    if (StringFormatUtils.isHttpUrl(audioUri)) {
                        setLoading(true);
                        SoundDownloader.download(App.appContext, sound, false, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * Spins the image about its centre, one linear turn every 2000 ms, without end. Hiding uses
     * INVISIBLE, so the view keeps its place in the layout.
     */
    private void setLoading(boolean loading) {
        if (loadingShown == loading) {
            return;
        }
        loadingView.clearAnimation();
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            Animation a = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a.setDuration(2000);
            a.setInterpolator(new LinearInterpolator());
            a.setRepeatCount(Animation.INFINITE);
            loadingView.startAnimation(a);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.clearAnimation();
        }
        loadingShown = loading;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closePlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case peace.meditation.mindfulness.sleep.anxiety.free.R.id.close:
                closePlayer();
                break;
            case R.id.switchLayout:
                if (soundData == null) {
                    return;
                }
                showSoundDialog();
                break;
            case R.id.time:
                if (soundData == null) {
                    return;
                }
                showTimeDialog();
                break;
        }
    }

    /**
     * 获取选中的倒计时
     */
    private long selectedCountDownMillis() {
        // Order matches the labels in showTimeDialog: index 0 is 15 minutes (900000 ms), 2 is one
        // hour (3600000 ms), 3 is two hours (7200000 ms) and 4 gives -1. timeIndex must stay
        // within 0 to 4.
        long[] times = {AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR * 2,
                -1L};
        return times[timeIndex];
    }

    /**
     * 关闭音乐播放页
     */
    private void closePlayer() {
        RatingPromptHelper.incrementStudyCourseTimes();
        unbindMusicService();
        if (playButton != null) {
            playButton.reset();
            playButton = null;
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().finish();

        Bundle args = new Bundle();
        args.putString("soundid", sound.getId());
        args.putString("duration", String.valueOf(
                (System.currentTimeMillis() - startTime) / 1000)
        );
        AnalyticsTracker.trackEventWithBundle("playing_click_close", args);
    }

    /**
     * Called from both closePlayer and onDestroy; Android throws IllegalArgumentException when
     * unbinding a connection that is no longer bound, which is printed and ignored here.
     */
    private void unbindMusicService() {
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePlayer();
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * The open sound dialog and its adapter: showSoundDialog sets both, and dismissal clears both.
     * onSwitchSoundEvent acts only while the adapter is set.
     */
    private Dialog topDialog;
    private SoundSwitchSoundPagerAdapter soundSwitchAdapter;

    /**
     * Bottom sheet listing the five timer choices, with the current one marked. Picking index i
     * stores it, updates the time label and re-arms the countdown from selectedCountDownMillis, so
     * the labels and the millisecond table must keep the same order.
     */
    public void showTimeDialog() {
        Activity activity = getActivity();
        Dialog dialog = new Dialog(activity, R.style.SoundDialog);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_sound_bottom, null);
        TextView titleText = layout.findViewById(R.id.title);
        titleText.setText(getString(R.string.sound_details_time_title));
        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SoundSwitchTimeAdapter adapter = new SoundSwitchTimeAdapter();

        List<String> times = Arrays.asList(
                getString(R.string.sound_details_time_m15),
                getString(R.string.sound_details_time_m30),
                getString(R.string.sound_details_time_h1),
                getString(R.string.sound_details_time_h2),
                getString(R.string.sound_details_time_f));
        adapter.updateTimes(times, timeIndex, index -> {
            timeIndex = index;
            timeText.setText(times.get(index));
            countDownText.setCountDownMS(selectedCountDownMillis());
            AnalyticsTracker.trackEventWithValues("playing_settime", "to", times.get(index));
            if (null != dialog) {
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        View closeBtn = layout.findViewById(R.id.soundClose);
        closeBtn.setOnClickListener(v -> {
            if (null != dialog) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        // Read after setContentView has attached the layout, then widened to the full screen
        // width.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        layout.setLayoutParams(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Top sheet of sound pages, opened on the page holding the current sound at 8 sounds per page:
     * currentPosition 10 gives page 10 / 8 = 1. It is 400 dp tall, full width and full screen, and
     * the page indicator follows its pager.
     */
    public void showSoundDialog() {
        Activity activity = getActivity();

        topDialog = new Dialog(activity, R.style.SoundDialog);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_sound_top, null);

        TextView titleText = layout.findViewById(R.id.title);
        ViewPager viewPager = layout.findViewById(R.id.viewpager);
        soundSwitchAdapter = new SoundSwitchSoundPagerAdapter(soundData, currentPosition);
        viewPager.setAdapter(soundSwitchAdapter);
        int selectPage = currentPosition / 8;
        viewPager.setCurrentItem(selectPage);
        PageIndicatorView pageIndicatorView = layout.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setCount(soundSwitchAdapter.getCount());
        pageIndicatorView.setSelection(selectPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        titleText.setText(R.string.sound_details_sound_title);
        ImageView closeBtn = layout.findViewById(R.id.soundClose);
        closeBtn.setOnClickListener(v -> {
            if (null != topDialog) {
                topDialog.dismiss();
            }
        });

        topDialog.setContentView(layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = DensityUtils.dpToPx(activity, 400);
        layout.setLayoutParams(layoutParams);
        topDialog.setCanceledOnTouchOutside(true);
        Window win = topDialog.getWindow();
        win.setGravity(Gravity.TOP);
        win.setWindowAnimations(R.style.TopDialog_Animation);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clearing both references makes later SoundSelectedEvents skip the jump.
        topDialog.setOnDismissListener(dialog -> {
            soundSwitchAdapter = null;
            topDialog = null;
        });
        topDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchSoundEvent(SoundSelectedEvent e) {
        if (soundSwitchAdapter != null) {
            soundSwitchAdapter.setSelectedSound(e.position);
            switchByUser = false;
            viewPager.setCurrentItem(e.position, false);
            scheduleTrackChange();
        }
        if (topDialog != null)
            topDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindMusicService();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getScreenName() {
        return "Sound-play";
    }

    /**
     * The arguments should carry the sound as JSON under "params_sound", which onCreate parses.
     */
    public static Fragment newInstance(Bundle args) {
        SoundDetailsFragment fragment = new SoundDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Applied to every sound this fragment adopts: the passed-in one in onCreate and each one
     * picked from the pager.
     */
    private void applySoundAbTest(MeditationSound sound) {
        AbTestDataMerger.getInstance().applySoundAbTest(sound);
    }

}
