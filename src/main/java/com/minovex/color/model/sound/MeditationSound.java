/*
 * Models one background sound: its metadata, card and background images, audio URL, and a gradient
 * used as a placeholder. For downloading, getDownloadData names a single audio file under the
 * colorImage storage dir, built from a hash of the id. isDownloaded and getAudioUri check that
 * same file, so playback prefers the local copy. Equality and hash code depend only on id, so two
 * sounds with the same id are equal whatever their other fields hold.
 */
package com.minovex.color.model.sound;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.data.LayoutUtils;
import com.minovex.color.model.common.Downloadable;
import com.minovex.color.model.common.Topic;
import com.minovex.color.utils.display.HashUtils;
import com.minovex.color.utils.io.StorageUtils;

import java.io.File;

public class MeditationSound extends Downloadable implements Topic {

    private float backgroundVolume;
    private String backgroundImg;
    private String name;
    private String cardImg;
    private String audio;
    private String id;
    private int duration;
    private String subTitle;
    /**
     * Color strings for Color.parseColor. A null or malformed value makes getPlaceHolderDrawable
     * fall back to white.
     */
    private String gradientStart;
    private String gradientEnd;
    private String categoryName;

    public MeditationSound() {
        // Default volume, kept until setBackgroundVolume changes it.
        backgroundVolume = 0.5f;
    }

    public float getBackgroundVolume() {
        return backgroundVolume;
    }

    public void setBackgroundVolume(float backgroundVolume) {
        this.backgroundVolume = backgroundVolume;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCardImg() {
        return cardImg;
    }

    public String getAudio() {
        return audio;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getDuration() {
        return duration;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getSquareImgThumbnailUrl() {
        // Crops the card image to a square of the item size. getDimension returns a float, which
        // the cast truncates to whole pixels.
        int dimension = (int) App.appContext.getResources().getDimension(R.dimen.home_course_item_wh);
        return LayoutUtils.getCropUrl(cardImg, dimension, dimension);
    }

    public File getBackgroundLocalStorageFile() {
        // The background image file sits beside the audio file, named from the id hash plus a
        // soundBg suffix. It is not part of getDownloadData.
        return new File(
                StorageUtils.getStorageDir(App.appContext, "colorImage"), HashUtils.hash(id) + "soundBg");
    }

    public File getAudioLocalStorageFile() {
        return new File(
                StorageUtils.getStorageDir(App.appContext, "colorImage"), HashUtils.hash(id) + "audio");
    }

    @Override
    public Object[] getDownloadData() {
        // Two parallel arrays, source URLs and destination files, matched by index; here one audio
        // URL maps to one file.
        return new Object[]{
                new String[]{getAudio()},
                new File[]{getAudioLocalStorageFile()}
        };
    }

    @Override
    public boolean isDownloaded() {
        // The audio file is the one SoundDownloader stores (getDownloadData).
        return getAudioLocalStorageFile().exists();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MeditationSound that = (MeditationSound) o;

        // Two sounds with null ids are equal, consistent with hashCode returning 0 for a null id.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Rounded to the nearest minute, so 150 seconds gives 3.
     */
    public int getDurationAtMinutes() {
        // Float division keeps the fraction before rounding, so 89 seconds gives 1 and 29 gives 0.
        return Math.round((duration / 60f));
    }

    public boolean isQuiet() {
        // Compares the name with the localized quiet string, so the result follows the app's
        // current language.
        return App.appContext.getString(R.string.quiet).equals(name);
    }

    @Override
    public Drawable getPlaceHolderDrawable() {
        try {
            // Colors go in end then start, so with TR_BL the end color sits at the top right and
            // the start color at the bottom left.
            return new GradientDrawable(
                    GradientDrawable.Orientation.TR_BL,
                    new int[]{Color.parseColor(gradientEnd), Color.parseColor(gradientStart)}
            );
        } catch (Exception e) {
            // parseColor throws on a null or malformed string, and any such failure yields plain
            // white.
            return new ColorDrawable(Color.WHITE);
        }
    }

    public String getAudioUri() {
        // The local file wins over the remote URL whenever it exists.
        if (getAudioLocalStorageFile().exists()) {
            return getAudioLocalStorageFile().getAbsolutePath();
        } else {
            return getAudio();
        }
    }

    /**
     * Copies display fields and audio from the variant but keeps id, categoryName and
     * backgroundVolume, and a null argument changes nothing. Local file names stay tied to the
     * original id, so an earlier download still takes priority over the new audio URL in
     * getAudioUri.
     */
    public void copyPropertiesValueFromAbTest(MeditationSound abTestMeditationSound) {
        if (abTestMeditationSound != null) {
            backgroundImg = abTestMeditationSound.backgroundImg;
            name = abTestMeditationSound.name;
            cardImg = abTestMeditationSound.cardImg;
            gradientStart = abTestMeditationSound.gradientStart;
            gradientEnd = abTestMeditationSound.gradientEnd;
            subTitle = abTestMeditationSound.getSubTitle();
            duration = abTestMeditationSound.duration;
            audio = abTestMeditationSound.getAudio();
        }
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCardImg(String cardImg) {
        this.cardImg = cardImg;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getGradientStart() {
        return gradientStart;
    }

    public void setGradientStart(String gradientStart) {
        this.gradientStart = gradientStart;
    }

    public String getGradientEnd() {
        return gradientEnd;
    }

    public void setGradientEnd(String gradientEnd) {
        this.gradientEnd = gradientEnd;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
