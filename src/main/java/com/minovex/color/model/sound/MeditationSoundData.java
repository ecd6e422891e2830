package com.minovex.color.model.sound;

import java.util.List;

/**
 * The sound tab answer: {"items":[MeditationSound, ...]}.
 */
public class MeditationSoundData {
    private List<MeditationSound> items;

    /**
     * The list itself (not a copy), so changes to it change this data.
     */
    public List<MeditationSound> getItems() {
        return items;
    }

    /**
     * Position of the sound with the same id, or -1 if it is not in the list.
     */
    public int indexOf(MeditationSound sound) {
        return items.indexOf(sound);
    }
}
