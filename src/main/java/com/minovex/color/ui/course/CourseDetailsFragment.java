/*
 * Shows one course's details: it resolves a Course from the fragment arguments, loads its details
 * over the network, makes sure its background image is on local storage, and then fills the
 * screen. onCreate picks the course and the starting session index, createContentView builds the
 * session gallery, onLoadData runs loadCourseDetails, and showCourseUi binds the views, creates
 * the download presenter and scrolls to the session. The fields course, selectedIndex and
 * sessionIndex are shared by the loading callbacks, the gallery selection listener and the audio
 * wheel. Event bus handlers, registered in onCreate and unregistered in onDestroy, react to share,
 * billing and network events, and the download listener updates the download button.
 */
package com.minovex.color.ui.course;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.minovex.color.App;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.event.DownloadPauseEvent;
import com.minovex.color.common.event.DownloadSucceedEvent;
import com.minovex.color.common.event.ShareFinishEvent;
import com.minovex.color.common.data.LayoutUtils;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.ui.BaseLoadDataFragment;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.common.widget.WheelView;
import com.minovex.color.model.course.AudioV2Model;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseDetailsManager;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.course.download.CourseDownLoadPresenter;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.analytics.NetworkUtils;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScreenUtils;
import com.minovex.color.utils.display.SequentialDownloader;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseDetailsFragment extends BaseLoadDataFragment {
  public static final String TAG = "CourseDetailsFragment";
  private CourseDetailsAdapter adapter;
  private GalleryLayoutManager galleryLayoutManager;
  private TextView indicatorView;
  private ImageView backgroundView;
  private Course course;
  private String courseId;
  /**
   * Gallery position scrolled to 300 ms after showCourseUi. It is set from the arguments or the
   * saved progress in onCreate and may be replaced by locateSessionIndex.
   */
  private int sessionIndex;
  private String fromSource;
  private String sessionId;
  private CourseDownLoadPresenter downloadPresenter;
  private TextView downloadProgressView;
  private ImageView downloadImageView;
  /**
   * Adapter position last chosen in the gallery, starting at 0. updateAudioDurations and
   * setAudioOptions use it as an index into course.getSessionList(), so it must stay within that
   * list.
   */
  private int selectedIndex;
  /**
   * Toggled by onVisible and onInvisible. The download listener reports it in analytics as
   * foreground_finish or background_finisn.
   */
  private boolean inForeground = true;
  /**
   * Read from params_dailyfree in onCreate, before createContentView passes it to the adapter's
   * setPreviewMode.
   */
  private boolean isDailyFree = false; // 是否进行每日免费预览

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // -1 means no explicit session position was passed.
    int sessionIdx = -1;
    if (getArguments() != null) {
      try {
        // Any exception here, whether from parsing or from calling getId on a null course, falls
        // back to the plain params_course_id argument.
        course = JsonUtils.fromJson(getArguments().getString("params_course"), Course.class);
        courseId = this.course.getId();
      } catch (Exception e) {
        courseId = this.getArguments().getString("params_course_id");
      }

      // When an id is known, a non-null result of Course.createFromHttpDAOById replaces the parsed
      // course. If both steps give no course, course stays null, onCreate skips the session setup,
      // and loadCourseDetails takes the network path with courseId alone.
      if (courseId != null) {
        Course courseSimple = Course.createFromHttpDAOById(App.appContext, courseId);
        if (courseSimple != null) {
          course = courseSimple;
        }
      }

      sessionIdx = getArguments().getInt("params_position", -1);
      fromSource = getArguments().getString("params_from");
      sessionId = getArguments().getString("params_session_id");
      isDailyFree = getArguments().getBoolean("params_dailyfree");
    }

    // Session choice order: an explicit position of 0 or more wins. Otherwise a full course in the
    // user's list resumes at its progress index, and any other course stays at 0.
    // locateSessionIndex then overrides either one when the session id matches. Example: position
    // 2 with a session id found at index 4 gives 4.
    if (course != null) {
      if (sessionIdx >= 0) {
        this.sessionIndex = sessionIdx;
      } else {
        if (course.isFullCourse() && course.inMyMeditationList()) {
          this.sessionIndex = course.getProgress().getSessionIndex();
        }
      }

      locateSessionIndex();
      AnalyticsTracker
          .trackEventWithValues(this.course.isSingle() ? "single_detail_show" : "package_detail_show", "packageId",
              this.courseId);
    }

    // Registered here and unregistered in onDestroy, so the three @Subscribe handlers can fire at
    // any time between those two calls, including before the course UI exists.
    EventBus.getDefault().register(this);
  }

  /**
   * Sets sessionIndex to the first session whose id equals sessionId. A null sessionId, the id
   * "0", or an empty or null session list leaves it unchanged, and so does a missing match. course
   * must be non-null here.
   */
  private void locateSessionIndex() {
    List<CourseSession> sessionList = this.course.getSessionList();
    if (sessionId != null && !sessionId.equals("0") && sessionList != null && sessionList.size() != 0) {
      for (int i = 0; i < sessionList.size(); ++i) {
        if (sessionList.get(i) != null && sessionList.get(i).getId().equals(sessionId)) {
          this.sessionIndex = i;
          return;
        }
      }

    }
  }

  /**
   * Only the gallery is set up here. The text views and the download button wait for bindViews,
   * because those need the loaded course.
   */
  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    rootView = LayoutInflater.from(this.getContext())
        .inflate(R.layout.fragment_course_details, container, false);
    backgroundView = rootView.findViewById(R.id.background);
    setupRecyclerView();
    return rootView;
  }

  /**
   * Runs from showCourseUi each time the course UI is shown. It reads the course's name and
   * description, so course must be non-null.
   */
  private void bindViews() {
    TextView titleView = rootView.findViewById(R.id.title);
    TextView descView = rootView.findViewById(R.id.desc);
    downloadImageView = rootView.findViewById(R.id.downLoadImage);

    downloadProgressView = rootView.findViewById(R.id.downLoadProgress);

    titleView.setText(course.getName());
    descView.setText(course.getDescription());

    descView.setMovementMethod(new ScrollingMovementMethod());
    rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).setOnClickListener((v) -> {
      // When the screen was opened from the start guide, closing it opens MainActivity and then
      // the guide at step 6 for the china market or step 2 otherwise, before finishing the host
      // activity.
      if ("startGuide".equals(fromSource)) {
        startActivity(new Intent(getActivity(), MainActivity.class));

        if (AppConfig.MARKET.equals("china")) {
          FullActivity.startGuideAt(getActivity(), 6);
        } else {
          FullActivity.startGuideAt(getActivity(), 2);
        }
      }

      getActivity().finish();
      AnalyticsTracker.trackEventWithValues("detail_close_click", "packageId", course.getId());
    });
    downloadImageView.setOnClickListener(v -> {
      // No network (type 0) shows the no-internet toast. A course that needs payment opens the subscription
      // screen instead of downloading.
      if (!(NetworkUtils.getNetworkType(App.appContext) != 0)) {
        Toast.makeText(this.getActivity(), this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      } else if (this.downloadPresenter.needPay()) {
        SubscriptionActivity.start(getActivity(), "");
      } else {
        if (course != null) {
          if (course.isSingle()) {
            Bundle bd = new Bundle();
            bd.putString("singleId", course.getId());
            AnalyticsTracker.trackEventWithBundle("single_detail_download_click", bd);
          } else {
            Bundle bd = new Bundle();
            bd.putString("packageId", course.getId());
            AnalyticsTracker.trackEventWithBundle("package_download_click", bd);
          }
        }

        // Mobile data (type 2-5) asks first, showing the total bytes. The dialog's OK button starts the
        // download.
        if (NetworkUtils.getNetworkType(App.appContext) > 1) {
          String alertInfo = String
              .format(this.getActivity().getResources().getString(R.string.download_4g_confirm),
                  this.downloadPresenter.getTotalBytes() + "");
          this.showDownloadConfirmDialog(getActivity(), alertInfo);
        } else {
          // On Wi-Fi the download starts at once. Only when downloadCourse returns true does the
          // button switch to the downloading icon, show 0% and stop taking clicks. The listener's
          // progress calls then update the percentage.
          if (this.downloadPresenter.downloadCourse(this.getActivity(), course)) {
            this.downloadImageView.setImageResource(R.drawable.nav_icon_dling_white);
            this.downloadProgressView.setVisibility(View.VISIBLE);
            this.downloadProgressView.setText("0%");
            this.downloadImageView.setClickable(false);
          }
        }
      }
    });

    // Until this assignment runs, setAudioOptions returns early, so a session or audio refresh
    // that lands before showCourseUi leaves the wheel untouched.
    timeWheelView = rootView.findViewById(R.id.timeWheelView);

  }

  /**
   * The gallery layout manager is attached with start position 0. Its item transformer and
   * selection listener drive the title and button fading and the audio wheel.
   */
  private void setupRecyclerView() {
    this.recyclerView = rootView.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
    adapter = new CourseDetailsAdapter(this.getActivity());
    adapter.setFrom(fromSource);
    adapter.setPreviewMode(isDailyFree);
    recyclerView.setAdapter(adapter);

    this.indicatorView = rootView.findViewById(R.id.indicator);

    galleryLayoutManager = new GalleryLayoutManager(LinearLayoutManager.HORIZONTAL);

    // Each item must contain views with ids title and btn, or findViewById returns null and
    // setAlpha throws.
    galleryLayoutManager.setItemTransformer((manager, item, position) -> {
      TextView title = item.findViewById(R.id.title);
      ImageView btn = item.findViewById(R.id.btn);

      // Alpha is 1.5 minus the absolute position. Position 0.5 gives 1.0, position 1 gives 0.5,
      // and position 1.5 gives 0, so items fade as they move off centre.
      float alpha = 1.0F - Math.abs(position) + 0.5F;
      title.setAlpha(alpha);
      btn.setAlpha(alpha);
    });

    galleryLayoutManager.attach(recyclerView, 0);
    // Selection fires only once the adapter has data, which setCourse in showCourseUi supplies.
    // That is why course is non-null here. Choosing a session rebuilds the wheel with that
    // session's durations.
    galleryLayoutManager.setOnItemSelectedListener((recyclerView, item, adapterPosition) -> {
      Log.e("playUrlorLocalPath", "--------1 " + course.getDefaultAudioType());
      selectedIndex = adapterPosition;
      updateAudioDurations();
    });

    // Gives every gallery item a 10 dp top offset.
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = DensityUtils.dpToPx(App.appContext, 10.0F);
      }
    });

    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  /**
   * The fromCache flag is not used. Every load goes through loadCourseDetails.
   */
  @Override
  protected void onLoadData(boolean fromCache) {
    this.loadCourseDetails();
  }

  private void loadCourseDetails() {
    // Fast path: a full course whose background file is already stored is shown at once, and its
    // details are then refreshed in the background. Every other case waits for the network
    // response and the background download before showCourseUi runs.
    if (this.course != null && this.course.isFullCourse() && this.course.getBackgroundLocalStorageFile().exists()) {
      loadingView.setVisibility(View.GONE);
      showCourseUi();
      new CourseDetailsManager(this.course.getId())
          .getDetailsInfo(new HttpRequest.DataCallback() {
            @Override
            public void onDataSuccess(boolean fromCache, String data) {
              // Only a network result is merged. The existing course object takes the new values
              // and, when the course is in the user's list, is saved there as a whole, so fields
              // not in the response are kept. Viewing a course does not add it to the list.
              if (!fromCache) {
                final Course courseRefresh = JsonUtils.fromJson(data, Course.class);
                if (courseRefresh != null) {
                  course.copyPropertiesValue(courseRefresh);
                  if (course.inMyMeditationList()) {
                    CourseDatabase.getInstance(App.appContext)
                        .saveCourse(courseRefresh.getId(), JsonUtils.toJson(course));
                  }
                }

                Log.e("playUrlorLocalPath",
                    "--------3 " + (courseRefresh != null ? courseRefresh.getDefaultAudioType() : null));
                // 获取音频时长
                new Handler().post(() -> {
                  // The refresh is posted to the main thread's queue. It runs after the merge
                  // above, so the session list it reads is the updated one.
                  refreshSessionAndAudio();
                });

              }
            }

            @Override
            public void onDataFailed(String msg) {
              // When the refresh fails, sessions and audio are still refreshed from the course
              // that is already shown.
              new Handler().post(() -> {
                refreshSessionAndAudio();
              });
            }

            // A cancelled refresh is ignored, because the screen is already showing the course.
            @Override
            public void onDataCancel(String msg) {
            }
          });
    } else {
      // A placeholder background stays in place until showCourseUi sets the downloaded image.
      backgroundView
          .setImageDrawable(this.course == null ? Course.getDefaultPlaceHolderDrawable() : this.course
              .getPlaceHolderDrawable());
      new CourseDetailsManager(courseId)
          .getDetailsInfo(new HttpRequest.DataCallback() {
            @Override
            public void onDataSuccess(boolean fromCache, String jsonData) {
              // Cached results are ignored here, so the loading state ends only after a network
              // answer or through onDataFailed.
              if (fromCache) {
                return;
              }

              final Course courseDetails = JsonUtils.fromJson(jsonData, Course.class);

              if (courseDetails != null) {
                // Unlike the fast path, the parsed course replaces the current object entirely,
                // and locateSessionIndex is run again against its session list.
                course = courseDetails;
                List<String> bgImgUrlList = new ArrayList();
                List<File> targetList = new ArrayList();
                // The background URL is cropped to the screen's width and height and saved to the
                // course's background file. That is the same file the fast path checks on the next
                // visit.
                bgImgUrlList
                    .add(LayoutUtils.getCropUrl(course.getBackgroundImg(), ScreenUtils.getScreenWidth(App.appContext),
                        ScreenUtils.getScreenHeight(App.appContext)));
                targetList.add(course.getBackgroundLocalStorageFile());
                locateSessionIndex();
                SequentialDownloader.downloadAll(bgImgUrlList.toArray(new String[0]),
                    targetList.toArray(new File[0]), 0, new SequentialDownloader.DownloadCallback() {
                      @Override
                      public void onSuccess() {
                        showCourseUi();
                      }

                      // Shared by onError. It ends loading with the error flag and shows the
                      // network error toast, while the placeholder background stays.
                      public void showError(String msg) {
                        finishLoading(true);
                        Toast.makeText(App.appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                      }

                      @Override
                      public void onError(Throwable e) {
                        showError(null);
                      }
                    });


                Log.e("playUrlorLocalPath", "--------2 " + course.getDefaultAudioType());
                // 获取音频时长
                new Handler().post(() -> {
                  // It can run before the background download finishes. In that case timeWheelView
                  // is still null and setAudioOptions returns without changes.
                  refreshSessionAndAudio();
                });

              } else {
                Log.e("error_log", "onDataFailed = null1");
                // A null parse result and a cancel both go through this callback's own
                // onDataFailed, which ends loading with an error and shows the toast.
                this.onDataFailed(null);
              }
            }

            @Override
            public void onDataCancel(String msg) {
              Log.e("error_log", "onDataCancel = " + msg);
              this.onDataFailed(null);
            }

            @Override
            public void onDataFailed(String msg) {
              Log.e("error_log", "onDataFailed = " + msg);
              finishLoading(true);
              Toast.makeText(App.appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public String onDataPreprocessing(String jsonData) {
              // Only this network-path callback passes the raw course JSON through
              // AbTestDataMerger. The fast-path callback does not override onDataPreprocessing.
              return AbTestDataMerger.getInstance()
                  .applyCourseJsonAbTests(jsonData);
            }
          });
    }

  }

  /**
   * The session list may have changed, so the target index is found again before the wheel is
   * rebuilt for the selected session.
   */
  private void refreshSessionAndAudio() {
    locateSessionIndex();
    updateAudioDurations();
  }


  /**
   * It can be called from an asynchronous download callback, so nothing is bound unless the
   * fragment is still active.
   */
  private void showCourseUi() {
    if (ActivityUtils.isFragmentActive(this)) {
      bindViews();
      // 图中间的下标，
      if (this.course.isSingle()) {
        // INVISIBLE rather than GONE keeps the indicator's layout space for single courses.
        this.indicatorView.setVisibility(View.INVISIBLE);
      }
      // The image is read from the local file with disk caching off. The content layout fades in
      // to full opacity over 500 ms only after the bitmap is ready, and the second activity check
      // covers a fragment that was closed while the image decoded.
      Glide.with(App.appContext)
          .load(this.course
              .getBackgroundLocalStorageFile())
          .centerCrop()
          .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
          .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
              if (ActivityUtils.isFragmentActive(CourseDetailsFragment.this)) {
                finishLoading(false);
                backgroundView.setImageBitmap(((GlideBitmapDrawable) resource).getBitmap());
                View contentLayout = rootView.findViewById(R.id.contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                contentLayout.animate()
                    .alpha(1.0F)
                    .setDuration(500L)
                    .setInterpolator(new LinearInterpolator())
                    .start();
              }
            }
          });

      // Free-date data is loaded from the local database before the adapter receives the course.
      course.loadFreeDateFromLocalDB();

      adapter.setCourse(course);
      adapter.notifyDataSetChanged();

      // The presenter exists only after this point. The download click, the billing and network
      // events and onDestroy all depend on it, and all but the click null-check it.
      downloadPresenter = new CourseDownLoadPresenter(downloadListener);
      downloadPresenter.initDownloadData(course);
      // Download state is checked after 200 ms. On Wi-Fi (type 1) a pending download is resumed first.
      // The button stays clickable only in the not-downloaded state.
      new Handler().postDelayed(() -> {
        if (NetworkUtils.getNetworkType(App.appContext) == 1) {
          // 是否在下载中
          if (this.downloadPresenter.continueDownload(this.getActivity(), course)) {
            this.downloadImageView.setImageResource(R.drawable.nav_icon_dling_white);
            this.downloadImageView.setClickable(false);
          } else if (this.downloadPresenter.hasDownLoaded(course)) {
            this.downloadImageView.setImageResource(R.drawable.nav_icon_complete_white);
            this.downloadImageView.setClickable(false);
          } else {
            this.downloadImageView.setImageResource(R.drawable.icon_nav_download_white);
            this.downloadImageView.setClickable(true);
          }

        } else {
          if (this.downloadPresenter.hasDownLoaded(course)) {
            this.downloadImageView.setImageResource(R.drawable.nav_icon_complete_white);
            this.downloadImageView.setClickable(false);
          } else {
            this.downloadImageView.setImageResource(R.drawable.icon_nav_download_white);
            this.downloadImageView.setClickable(true);
          }
        }
      }, 200);

      // Runs 100 ms after the download state check. It scrolls to the session chosen in onCreate
      // or by locateSessionIndex.
      this.rootView.postDelayed(() -> {
        recyclerView.smoothScrollToPosition(sessionIndex);
      }, 300L);
    }
  }


  /**
   * Builds the duration list for the session at selectedIndex, using the course's default audio
   * type, and passes it to setAudioOptions.
   */
  private void updateAudioDurations() {
    List<AudioV2Model.FBean.SessionBean> selectedAudio = course.getSessionList().get(selectedIndex).getAllDurationAtMinutes(course.getDefaultAudioType());

    setAudioOptions(selectedAudio);
  }

  private WheelView timeWheelView;

  /**
   * The saved "audio_level" values "1", "2" and "3" select wheel positions 0, 1 and 2. Any other
   * non-empty value selects the first entry. If the list is shorter than the saved level, get
   * throws and the catch selects the first entry on the wheel and in the adapter (the session's
   * default audio when the list is empty).
   */
  private void setAudioOptions(List<AudioV2Model.FBean.SessionBean> audios) {
    if (timeWheelView == null) {
      return;
    }
    // The list is handed to the wheel first, so the wheel shows it even when picking a selection
    // below throws.
    timeWheelView.setItems(audios);

    String audioLevelStr = PreferenceUtils.getString("audio_level");
    Log.e(TAG, "mAudioUrixxx = " + audioLevelStr);
    // A switch on a null String throws NullPointerException, so a missing preference is turned
    // into "" first.
    audioLevelStr = TextUtils.isEmpty(audioLevelStr) ? "" : audioLevelStr;

    try {
      switch (audioLevelStr) {
        case "1":
          timeWheelView.setSelection(1);
          adapter.setSelectedAudio(audios.get(0));
          break;
        case "2":
          timeWheelView.setSelection(2);
          adapter.setSelectedAudio(audios.get(1));
          break;
        case "3":
          timeWheelView.setSelection(3);
          adapter.setSelectedAudio(audios.get(2));
          break;
        case "":
          // With no saved level, the first audio is copied into a new SessionBean. A null list or
          // a null first entry falls back to the session's own audio URI and default duration.
          if (course != null && course.getSessionList().get(selectedIndex) != null) {
            AudioV2Model.FBean.SessionBean selectedAudio = audios != null && audios.get(0) != null ?
                new AudioV2Model.FBean.SessionBean(audios.get(0).getUrl(), audios.get(0).getDuration())
                :
                new AudioV2Model.FBean.SessionBean(course.getSessionList().get(selectedIndex).getAudioUri(),
                    course.getSessionList().get(selectedIndex).getDefaultDurationAtMinutes());
            adapter.setSelectedAudio(selectedAudio);

          }

          timeWheelView.setSelection(1);
          break;
        default:
          adapter.setSelectedAudio(audios.get(0));
          timeWheelView.setSelection(1);
          break;
      }
    } catch (Exception e) {
      timeWheelView.setSelection(1);
      adapter.setSelectedAudio(audios.isEmpty() ? null : audios.get(0));
      e.printStackTrace();
    }

    // The cast assumes the wheel sits in a RelativeLayout. The rule pins it to the bottom of the
    // parent and is applied again on every call.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeWheelView.getLayoutParams();
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    timeWheelView.setLayoutParams(layoutParams);

    // A new listener replaces the old one on each call and captures this call's audios list, so
    // selections always index the latest durations.
    timeWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() { @Override
      public void onItemSelected(int position, AudioV2Model.FBean.SessionBean object) {
      int index = position - timeWheelView.getOffset(); // the wheel's position counts its padding rows
      saveAudioLevel(index);
      Log.e("mAudioUrixxx", "index = " + index);

      if (audios != null) {
        // An index outside the list, for example a padding row, throws and is caught, and the
        // adapter keeps its previous audio. saveAudioLevel has already stored a level for it.
        try {
          Log.e("mAudioUri", "selectedIndex = " + index + " ， url = " + audios.get(index).getUrl());
          adapter.setSelectedAudio(audios.get(index));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }});
  }

  /**
   * Maps wheel index 0, 1 and 2 to the stored levels "1", "2" and "3". Any other index, negative
   * ones included, stores "1". setAudioOptions reads the value back through the same audio_level
   * key.
   */
  private void saveAudioLevel(int index) {
    String level = "1";
    switch (index) {
      case 0:
        level = "1";
        break;
      case 1:
        level = "2";
        break;
      case 2:
        level = "3";
        break;
    }

    PreferenceUtils.putString("audio_level", level);
  }

  /**
   * The adapter is created in createContentView, so it exists here. Every item is rebound on each
   * resume.
   */
  @Override
  public void onResume() {
    super.onResume();
    adapter.notifyDataSetChanged();
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The presenter is detached and then given the course through updateDownloadData. Both calls
    // are skipped if the course UI was never shown.
    if (this.downloadPresenter != null) {
      this.downloadPresenter.detachView();
    }

    if (downloadPresenter != null) {
      downloadPresenter.updateDownloadData(course);
    }

    EventBus.getDefault().unregister(this);

    // Downloads keep running after the screen closes only on Wi-Fi (type 1). On any other network
    // type they are paused.
    if (NetworkUtils.getNetworkType(getActivity()) != 1) {
      if (this.downloadPresenter != null) {
        this.downloadPresenter.pauseAll();
      }
    }

    // Posted every time, even when no download happened.
    EventBus.getDefault().post(new DownloadSucceedEvent());
  }

  /**
   * Created with the fragment, before showCourseUi hands it to the presenter. Status events are
   * sent as single_download_status or package_download_status, keyed by singleId or packageId.
   */
  private CourseDownLoadPresenter.CourseDownloadListener downloadListener = new CourseDownLoadPresenter.CourseDownloadListener() {
    @Override
    public void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
      Log.d("CourseDownLoadPresenter", "warn");
      // Warnings are reported like failures, with success set to "no".
      if (course != null) {
        if (course.isSingle()) {
          Bundle bundle = new Bundle();
          bundle.putString("singleId", course.getId());
          bundle.putString("success", "no");
          bundle.putString("position", inForeground ? "foreground_finish" : "background_finisn");

          AnalyticsTracker.trackEventWithBundle("single_download_status", bundle);
        } else {
          Bundle bundle = new Bundle();
          bundle.putString("packageId", course.getId());
          bundle.putString("success", "no");
          bundle.putString("position", inForeground ? "foreground_finish" : "background_finisn");
          AnalyticsTracker.trackEventWithBundle("package_download_status", bundle);
        }
      }
    }

    @Override
    public void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
      Log.d("CourseDownLoadPresenter", "error");
      if (course != null) {
        if (course.isSingle()) {
          Bundle bundle = new Bundle();
          bundle.putString("singleId", course.getId());
          bundle.putString("success", "no");
          bundle.putString("position", inForeground ? "foreground_finish" : "background_finisn");
          AnalyticsTracker.trackEventWithBundle("single_download_status", bundle);
        } else {
          Bundle bundle = new Bundle();
          bundle.putString("packageId", course.getId());
          bundle.putString("success", "no");
          bundle.putString("position", inForeground ? "foreground_finish" : "background_finisn");

          AnalyticsTracker.trackEventWithBundle("package_download_status", bundle);
        }
      }
    }

    @Override
    public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
      Log.d("CourseDownLoadPresenter", "paused");
    }

    @Override
    public void completed() {
      Log.e("xxxxxxxx", "progress ------------------------------------ completed");
      Log.d("CourseDownLoadPresenter", "completed");
      downloadProgressView.setVisibility(View.GONE);
      // Set before the null check below. Once isDownloaded is true, progress stops updating the
      // view, so a late progress call cannot replace the complete icon.
      course.setDownloaded(true);
      downloadImageView.setImageResource(R.drawable.nav_icon_complete_white);

      if (course != null) {
        if (course.isSingle()) {
          Bundle bundle = new Bundle();
          bundle.putString("singleId", course.getId());
          bundle.putString("success", "yes");
          bundle.putString("position", inForeground ? "foreground_finish" : "background_finisn");
          AnalyticsTracker.trackEventWithBundle("single_download_status", bundle);
        } else {
          Bundle bundle = new Bundle();
          bundle.putString("packageId", course.getId());
          bundle.putString("success", "yes");
          bundle.putString("position", inForeground ? "foreground_finish" : "background_finisn");
          AnalyticsTracker.trackEventWithBundle("package_download_status", bundle);
        }
      }
    }

    // Progress draws only while the course is not marked downloaded. Each call sets the
    // downloading icon again and shows the percentage, for example 42 shows "42%".
    @Override
    public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int progress) {
      Log.e("xxxxxxxx", "progress ======================================== " + progress);
      Log.d("CourseDownLoadPresenter", "progress = " + progress);
      if (!course.isDownloaded()) {
        downloadImageView.setImageResource(R.drawable.nav_icon_dling_white);
        downloadProgressView.setVisibility(View.VISIBLE);
        downloadProgressView.setText(progress + "%");
      }
    }
  };

  /**
   * Finishes the host activity after a share completes, but only while the fragment is still
   * active.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShareFinishEvent(ShareFinishEvent event) {
    if (ActivityUtils.isFragmentActive(this)) {
      this.getActivity().finish();
    }
  }

  /**
   * After a purchase the presenter's download data is built again for the current course. Before
   * showCourseUi there is no presenter, so the event is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBillingSucceedEvent(BillingSucceedEvent event) {
    if (downloadPresenter != null) {
      downloadPresenter.initDownloadData(course);
    }

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNetWorkChangedEvent(DownloadPauseEvent event) {
    // The continue prompt is shown only for network type 5, and only once the course has loaded:
    // its OK button continues through the download presenter.
    if (downloadPresenter != null && NetworkUtils.getNetworkType(this.getActivity()) == 5) {
      String alertInfo = getActivity().getResources().getString(R.string.download_continue_confirm);
      showDownloadConfirmDialog(getActivity(), alertInfo);
    }
  }

  /**
   * Keeps more than one confirm dialog from stacking. Confirm, cancel and dismiss all reset it.
   */
  boolean isDialogShowing = false;

  /**
   * A null context returns before the flag is set, so a later call can still show the dialog. The
   * 4G confirm from the download button and the continue prompt from the network event both use
   * this dialog.
   */
  private void showDownloadConfirmDialog(Context context, final String alertInfo) {
    Log.e("NetworkReceiver", "showConfirmDialog");

    if (context == null) {
      return;
    }
    if (isDialogShowing) {
      return;
    }
    isDialogShowing = true;
    new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
            .theme(com.afollestad.materialdialogs.Theme.LIGHT)
            .content(alertInfo)
            .cancelable(true)
            .positiveText(R.string.ok_upper)
            .positiveColorRes(R.color.textColorGray1)
            .negativeColorRes(R.color.textColorGray1)
            .onPositive((dialog, which) -> {
              Log.e("Lby_continue", "onPositive");
              isDialogShowing = false;

              Bundle bundle = new Bundle();
              bundle.putString("btn", "yes");
              AnalyticsTracker.trackEventWithBundle("package_detail_download_alert", bundle);

              // The return value is ignored, so the button's icon changes here only through the
              // listener's progress calls.
              downloadPresenter.downloadCourse(getActivity(), course);
            })
            .onNegative((dialog, which) -> {
              Log.e("Lby_continue", "onNegative");

              Bundle bundle = new Bundle();
              bundle.putString("btn", "no");
              AnalyticsTracker.trackEventWithBundle("package_detail_download_alert", bundle);

              isDialogShowing = false;
            })
            .negativeText(R.string.cancel_upper)
            .dismissListener(dialog -> {
              isDialogShowing = false;
            })
            .build()
            .show();
  }

  /**
   * The screen name follows the course state: Find-Peace before any course is known, then
   * Detail-Single or Detail-Package.
   */
  @Override
  protected String getScreenName() {
    if (course == null) {
      return "Find-Peace";
    } else if (course.isSingle()) {
      return "Detail-Single";
    } else {
      return "Detail-Package";
    }
  }

  /**
   * onCreate reads the bundle keys params_course, params_course_id, params_position, params_from,
   * params_session_id and params_dailyfree.
   */
  public static Fragment newInstance(Bundle bundle) {
    Fragment fragment = new CourseDetailsFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Visibility changes only update inForeground, which the download status analytics read.
   */
  @Override
  protected void onVisible() {
    super.onVisible();
    inForeground = true;
  }

  @Override
  protected void onInvisible() {
    super.onInvisible();
    inForeground = false;
  }
}
