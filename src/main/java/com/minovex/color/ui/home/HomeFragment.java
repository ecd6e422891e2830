/*
 * Loads the home screen's data and shows it in a list, keeping it in step with purchases,
 * downloads, saved meditations and login changes. onLoadData parses the server JSON into a
 * HomeData and calls markDownloadedCourses and loadLocalData. loadLocalData merges database
 * progress, daily free records and a last or recommended course on a background thread, then
 * showData posts the result to the main thread for HomeAdapter. EventBus handlers reuse the
 * homeData field that showData sets and re-run parts of that path. The dataLoaded flag keeps the
 * home_show analytics from firing in onResume before any content has been shown.
 */
package com.minovex.color.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.event.DownloadSucceedEvent;
import com.minovex.color.common.event.MyMeditationListChangedEvent;
import com.minovex.color.common.event.UserLoginStateChangedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.recommend.FreeCourseRecorder;
import com.minovex.color.common.ui.BaseLoadDataFragment;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.model.home.HomeData;
import com.minovex.color.model.home.HomeManager;
import com.minovex.color.model.user.User;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScrollAnalyticsUtils;
import com.minovex.color.utils.io.AssetReader;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseLoadDataFragment {
    /**
     * Created in createContentView, so it is null until the view exists.
     */
    private HomeAdapter adapter;
    /**
     * The data currently shown. It is assigned only inside showData's posted runnable, so it is
     * null until the first successful load.
     */
    private HomeData homeData;
    /**
     * Set once showData has run, so that onResume reports visibility only after content is on
     * screen.
     */
    private boolean dataLoaded;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view exists, so
        // the handlers below check adapter, and initToolbarMenu rootView, for null before using it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, container, false);
        // This must come after rootView is assigned, because initToolbarMenu returns early while
        // rootView is null.
        initToolbarMenu();


        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);

        // Reports scrolling of the list under the home_pull_up event name.
        ScrollAnalyticsUtils.addScrollTracking(recyclerView, "home_pull_up");

        return rootView;
    }

    /**
     * Rebuilds the toolbar menu from scratch on each call, so calls from the billing and login
     * handlers never stack duplicate items. Only non-VIP users get the subscribe menu, so a user
     * who has just become VIP is left with an empty menu.
     */
    private void initToolbarMenu() {
        if (rootView == null) {
            return;
        }
        Toolbar toolbar = rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar);
        if (toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }
        if (!User.isVipUser()) {
            toolbar.inflateMenu(R.menu.home);
            toolbar.setOnMenuItemClickListener((item) -> {
                AnalyticsTracker.trackEvent("home_subscribe_top_click");
                SubscriptionActivity.start(getActivity(), "home_top");
                // Returning false means the click is not reported as consumed.
                return false;
            });
        }
    }

    @Override
    protected void onLoadData(boolean isRefresh) {
        // isRefresh is not used; both a first load and a refresh go through the same request and
        // callback.
        new HomeManager().getData(new HttpRequest.DataCallback() {
            @Override
            public void onDataSuccess(boolean isFromCache, String json) {
                try {
                    // This local variable shadows the field, which stays unchanged until showData
                    // posts the new data.
                    HomeData homeData = JsonUtils.getGson().fromJson(json, HomeData.class);
                    homeData.checkFindPeace();
                    // loadLocalData only starts a thread and returns, so markDownloadedCourses
                    // runs without waiting for it, and loading is finished later inside showData.
                    loadLocalData(homeData);
                    markDownloadedCourses(homeData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Passes true only when the adapter holds no rows. A failed first load is
                    // therefore reported as empty, while a failed refresh keeps the rows already
                    // shown.
                    finishLoading(adapter.getItemCount() == 0);
                }
            }

            @Override
            public void onDataCancel(String error) {
                finishLoading(adapter.getItemCount() == 0);
            }

            @Override
            public void onDataFailed(String error) {
                finishLoading(adapter.getItemCount() == 0);

            }

            @Override
            public String onDataPreprocessing(String sourceData) {
                // Runs the raw response through every A/B test in AbTestDataMerger and returns the
                // rewritten JSON.
                return AbTestDataMerger.getInstance().applyAllAbTests(sourceData);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent e) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        initToolbarMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSucceedEvent(DownloadSucceedEvent e) {
        // Safe before the first load because markDownloadedCourses returns at once on null data.
        markDownloadedCourses(homeData);
        //whether this event need to refresh the page or not
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyMeditationListChangedEvent(MyMeditationListChangedEvent e) {
        loadLocalData(homeData);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStateChangedEvent(UserLoginStateChangedEvent event){
        // Local data is reloaded only on logout. A login only rebuilds the menu.
        if(!UserProxy.getInstance().isLogin()){
            loadLocalData(homeData);
        }
        initToolbarMenu();
    }
    /**
     * Runs off the main thread. It reads saved meditations, sorts them by newest progress and
     * takes the first package as today's meditation, records the daily free courses, then resolves
     * either the last course or a recommended course. showData runs only when homeData is
     * non-null.
     */
    private void loadLocalData(HomeData homeData) {
        new Thread() {
            public void run() {
                List<Course> myMeditations = CourseDatabase.getInstance(App.appContext).getMeditationCourses();

                Course myMeditationToday = null;
                if (myMeditations != null && myMeditations.size() > 0) {
                    // newest progress first
                    Collections.sort(myMeditations, (a, b) -> {
                        long timeB = b.getProgress().getTimestamp();
                        long timeA = a.getProgress().getTimestamp();
                        // With timestamps A=200 and B=100, timeB < timeA gives -1, so A sorts
                        // first.
                        return timeB < timeA ? -1 : timeB == timeA ? 0 : 1;
                    });
                    // just one
                    for (int i = 0; i < myMeditations.size(); i++) {
                        if (!myMeditations.get(i).isSingle()) {
                            myMeditationToday = myMeditations.remove(i);
                            break;
                        }
                    }

                    if(homeData!=null){
                        homeData.setDataFromLocal(myMeditationToday, myMeditations);
                    }
                } else if(homeData !=null){
                    homeData.setDataFromLocal(null, null);
                }

                if (homeData != null && homeData.getDailyFree() != null) {
                    for (Course course : homeData.getDailyFree()) {
                        // Each daily free course is recorded under its free date and id.
                        FreeCourseRecorder.getInstance(App.appContext).record(course.getFreeDate(), course.getId());
                    }
                }
                // When the last course can be rebuilt locally by id, it replaces the parsed one
                // and the recommended-course step is skipped. If it resolves to null, control
                // falls through to the recommendation.
                if (homeData != null && homeData.getLastCourse() != null) {
                    Course course = Course.createFromHttpDAOById(getContext(), homeData.getLastCourse().getId());
                    if (course != null) {
                        homeData.setLastCourse(course);
                        showData(homeData);
                        return;
                    }
                }
                if(homeData!= null){
                    String newUserCourseId = PreferenceUtils.getString("key_new_user_course_id");
                    // The new-user course id stored in preferences selects the recommendation. A
                    // null id falls back to the bundled asset course.
                    Course recommendCourse = findRecommendCourse(newUserCourseId);
                    homeData.setRecommendCourse(recommendCourse);
                    showData(homeData);
                }
            }
        }.start();
    }

    /**
     * A null id reads the course JSON from the asset named by PeaceConfig.getSkipPackageFile. Any
     * other id is looked up with createFromHttpDAOById. Either result then passes through the
     * course A/B test.
     */
    private Course findRecommendCourse(String newUserCourseId) {

        Course recommendCourse;
        if (newUserCourseId == null) {
            recommendCourse = JsonUtils.fromJson(AssetReader.readAsset(getContext(), PeaceConfig.getSkipPackageFile()), Course.class);
        } else {
            recommendCourse = Course.createFromHttpDAOById(getContext(), newUserCourseId);
        }
        recommendCourse = AbTestDataMerger.getInstance().applyCourseAbTest(recommendCourse);
        return recommendCourse;
    }

    private void showData(HomeData homeData) {
        // Posting to rootView moves the field assignment, the adapter update and finishLoading
        // onto the main thread that owns the views.
        rootView.post(() -> {
            this.homeData = homeData;
            adapter.setHomeData(HomeFragment.this.homeData);
            finishLoading(false);
            dataLoaded = true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions are needed: data must have been shown and the fragment must be marked
        // visible to the user.
        if (dataLoaded && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    protected void onVisible() {
        AnalyticsTracker.trackEventWithValues("home_show", null, null);
        MobclickAgent.onEvent(App.appContext, "__cust_event_1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getScreenName() {
        return "Home";
    }

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    /**
     * For every downloaded course, any top package or top single with the same id gets its
     * downloaded flag set. Flags are only ever set here, never cleared. For example, downloaded
     * ids {a} and top singles [a, b] mark only a.
     */
    private void markDownloadedCourses(HomeData data) {
        if (data == null) {
            return;
        }
        List<Course> downloadedCourses = new TasksManagerDBController().getAllCourseData();

        List<Course> packageCourses = data.getTopPackage();
        List<Course> singleCourses = data.getTopSingle();
        for (Course downloaded : downloadedCourses) {
            if (packageCourses != null) {
                for (Course course : packageCourses) {
                    if (course.getId().equals(downloaded.getId())) {
                        course.setDownloaded(true);
                    }
                }
            }
            if (singleCourses != null) {
                for (Course course : singleCourses) {
                    if (course.getId().equals(downloaded.getId())) {
                        course.setDownloaded(true);
                    }
                }
            }

        }
    }
}
