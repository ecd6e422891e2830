/*
 * Collects written feedback along with a star rating and submits it. The star count comes from the
 * arguments. Clicking next trims the text and rejects empty input with a toast. Otherwise it sends
 * the text, stars, screen resolution and app version through FeedBackManager, sets a preference
 * flag and closes the activity.
 */
package com.minovex.color.ui.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.model.setting.FeedBackManager;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScreenUtils;

public class RateUsFragment extends BaseFragment implements View.OnClickListener {

    private EditText inputEditText;
    private View rootView;
    /**
     * Falls back to 3 when the arguments lack the key, but stays 0 when there are no arguments at
     * all.
     */
    private int starCount;

    public static RateUsFragment newInstance(Bundle bundle) {
        RateUsFragment fragment = new RateUsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            starCount = getArguments().getInt("starCount", 3);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_us, container, false);
        showMessage(getString(R.string.setting_item_support));
        inputEditText = rootView.findViewById(R.id.et_input);

        // Only the next button is wired to this listener, so onClick does not check which view was
        // pressed.
        rootView.findViewById(R.id.next).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {

        String editContent = inputEditText.getText().toString().trim();
        // The text is trimmed first, so input of only whitespace counts as empty and nothing is
        // sent.
        if (TextUtils.isEmpty(editContent)) {
            Toast.makeText(getActivity(), R.string.feedback_input_empty, Toast.LENGTH_SHORT).show();
        } else {
            // The char 'x' is appended to a String, so it joins as text, e.g. 1080 and 1920 give
            // "1080x1920".
            String resolution = String.valueOf(ScreenUtils.getScreenWidth(getContext()))
                    + 'x' + ScreenUtils.getScreenHeight(getContext());

            String versionName = App.getVersionName();
            String versionCode = String.valueOf(App.getVersionCode());
            FeedBackManager manager = new FeedBackManager();

            manager.writeFeedBack(editContent, starCount, resolution, versionName, versionCode,
                    null);

            // key_rate_finish is set only after a non-empty submission.
            PreferenceUtils.putBoolean2("key_rate_finish", true);

            Toast.makeText(getContext(), R.string.rate_success, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "Feedback";
    }
}
