/*
 * Shows one row per course session in a RecyclerView, with an icon for whether the session is
 * playable, done, locked or needs a membership. A tap first stops playback when the course is not
 * downloaded and there is no network. It then opens the session detail screen with the selected or
 * default audio, or sends the user to the subscription screen. Until setCourse runs, the session
 * list is empty and no rows bind. setFrom, setPreviewMode and setSelectedAudio change only what
 * later taps do.
 */
package com.minovex.color.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.AudioV2Model;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.analytics.NetworkUtils;
import com.minovex.color.utils.display.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Course course;
    /**
     * Every row reports this single view type, and no other value is used.
     */
    private final int sessionViewType = 2;
    private List<CourseSession> sessionList = new ArrayList<>();
    private String from;
    private boolean previewMode;//为true时跳过会员检查
    private AudioV2Model.FBean.SessionBean selectedAudio;//用户选择了具体档位时

    public CourseDetailsAdapter(Context context) {
        this.context = context;
    }

    public void setCourse(Course course) {
        this.course = course;
        // No change notification is sent here, so the caller must refresh the list after setting a
        // course.
        this.sessionList = course.getSessionList();
    }

    @Override
    public int getItemCount() {
        return sessionList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_session, parent, false);
        return new CourseSessionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseSessionHolder courseSessionHolder = (CourseSessionHolder) holder;
        final CourseSession session = sessionList.get(position);
        // canOpen is fixed at bind time and captured by the click listener, so the row must be
        // rebound before a change in progress shows.
        final boolean canOpen = course.canOpen(position, session);
        // For example, an unopened free session shows the lock icon, while an unopened paid
        // session for a non-VIP user shows ic_king.
        if (canOpen) {
            courseSessionHolder.buttonView.setImageResource(
                    course.isStudy(position) ? R.drawable.ic_session_done : R.drawable.ic_play);
        } else if (session.isFree() || User.isVipUser()) {
            courseSessionHolder.buttonView.setImageResource(R.drawable.ic_lock);
        } else {
            courseSessionHolder.buttonView.setImageResource(R.drawable.ic_king);
        }
        // A new listener replaces the old one on each bind, so a recycled holder never acts on the
        // session it showed before.
        courseSessionHolder.buttonView.setOnClickListener(v -> {
            // 未下载且无网络时无法播放
            if (!new TasksManagerDBController().courseDownloaded(course.getId())
                && NetworkUtils.getNetworkType(context) == 0) {
                Toast.makeText(context, context.getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
                return;
            }
            // The event is logged only after the offline check passes, so blocked taps are not
            // counted.
            AnalyticsTracker.trackEventWithValues("detail_play_click", "packageId", course.getId());
            // Preview mode, a free session or VIP status grants access; anyone else goes to
            // subscription even if progress would unlock the session.
            if (previewMode || session.isFree() || User.isVipUser()) {
                // Even with access, a session that course.canOpen rejects only shows the lock
                // toast.
                if (!canOpen) {
                    Toast.makeText(App.appContext, R.string.course_session_lock, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The hosting activity, looked up from the row's view, both starts the detail
                // screen and applies the transition.
                Activity activity = ActivityUtils.findActivity(courseSessionHolder.itemView);
                String url;
                int duration;
                // The selected audio level is adapter-wide, so it applies to every session; with
                // none, each session uses its own default URL and duration in minutes.
                if (selectedAudio == null) {
                    url = session.getDefaultAudio();
                    duration = session.getDefaultDurationAtMinutes();
                } else {
                    duration = selectedAudio.getDuration();
                    url = selectedAudio.getUrl();
                }
                openSessionDetail(activity, course.getId(), position, url, duration);
                // This must come right after startActivity to replace the default enter animation.
                activity.overridePendingTransition(R.anim.enter_anim, R.anim.stay_anim);
            } else {
                SubscriptionActivity.start(ActivityUtils.findActivity(courseSessionHolder.buttonView), "detail");
            }
        });
        // Single-session courses leave the title empty.
        courseSessionHolder.titleView.setText(course.isSingle() ? "" : session.getTitle());
    }

    @Override
    public int getItemViewType(int position) {
        return sessionViewType;
    }

    /**
     * Caches the title and button views of one session row, so binding does no view lookups.
     */
    public class CourseSessionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView buttonView;

        public CourseSessionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            buttonView = itemView.findViewById(R.id.btn);
        }
    }

    /**
     * Launches FullActivity with the session details fragment tag, and passes course ID, session
     * index, audio URL and duration as extras.
     */
    private void openSessionDetail(Context context, String courseId, int sessionPosition,
                                   String audioUrl, int audioDuration) {
        Intent intent = new Intent(context, FullActivity.class);
        intent.putExtra("fragment_tag", "fragment_session_details");
        intent.putExtra("params_course_id", courseId);
        intent.putExtra("params_course_session_position", sessionPosition);
        // Other from values are dropped, so the detail screen receives this extra only for the
        // guide flow.
        if ("startGuide".equals(from)) {
            intent.putExtra("params_from", "startGuide");
        }
        intent.putExtra("params_session_time_level_url", audioUrl);
        intent.putExtra("params_session_time", audioDuration);
        context.startActivity(intent);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * Null makes taps fall back to each session's default audio.
     */
    public void setSelectedAudio(AudioV2Model.FBean.SessionBean selectedAudio) {
        this.selectedAudio = selectedAudio;
    }
}
