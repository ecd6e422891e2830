/*
 * One page of the details pager: it parses its sound from the JSON arguments and loads that
 * sound's background image with Glide, centre-cropped over the sound's placeholder drawable.
 */
package com.minovex.color.ui.sound;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.utils.display.JsonUtils;

public class SoundDetailsItemFragment extends BaseFragment {
    private MeditationSound sound;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, sound stays null.
            sound = JsonUtils.fromJson(getArguments().getString("params_sound"), MeditationSound.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_sound_details_item, container, false);
        // Glide is bound to the application context, so the load is not tied to this fragment's
        // lifecycle.
        Glide.with(App.appContext)
                .load(sound.getBackgroundImg())
                .placeholder(sound.getPlaceHolderDrawable())
                .centerCrop()
                .into((ImageView) rootView.findViewById(R.id.background));
        return rootView;
    }

    /**
     * The sound travels as JSON in the arguments, so the page can be rebuilt from its arguments
     * alone.
     */
    public static Fragment newInstance(MeditationSound sound) {
        SoundDetailsItemFragment fragment = new SoundDetailsItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("params_sound", JsonUtils.toJson(sound));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Sound-play";
    }
}
