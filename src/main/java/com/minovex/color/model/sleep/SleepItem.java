/*
 * Pairs a type string with a payload whose class depends on that type. adjustData turns the
 * payload into a MeditationSound for sound, or a Course for single and package, by a JSON round
 * trip.
 */
package com.minovex.color.model.sleep;

import com.minovex.color.model.course.Course;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.utils.display.JsonUtils;

public class SleepItem {

    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    // Re-parses the generically deserialized data into the class matching its type
    public void adjustData() {
        // A null type throws NullPointerException from the string switch. Unknown types keep the
        // payload unchanged.
        switch (type) {
            case "sound":
                data = JsonUtils.fromJson(JsonUtils.toJson(data), MeditationSound.class);
                break;
            case "single":
            case "package":
                data = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                break;
            default: break;
        }
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
