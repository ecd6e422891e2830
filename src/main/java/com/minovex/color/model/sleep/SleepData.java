/*
 * Holds a parsed list of sleep items, and adjustData converts each item's payload to its typed
 * form. A null list or a null entry is skipped.
 */
package com.minovex.color.model.sleep;

import java.util.List;

public class SleepData {

    private List<SleepItem> content;

    public List<SleepItem> getContent() {
        return content;
    }

    public void adjustData() {
        if (content != null) {
            for (SleepItem sleepItem : content) {
                if (sleepItem != null) {
                    sleepItem.adjustData();
                }
            }
        }
    }
}
