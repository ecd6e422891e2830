/*
 * Gson model for a session's second-generation audio. There is one variant set per voice, each
 * keyed by length in the JSON. CourseSession.getAllDurationAtMinutes reads f when the audio type
 * equals Course.SEX_FEMALE and reads m for any other type.
 */
package com.minovex.color.model.course;

import com.google.gson.annotations.SerializedName;

public class AudioV2Model {

    /**
     * Voice selected by "female"; it may be absent from the JSON, which leaves it null.
     */
    private FBean f;
    /**
     * Voice selected by any other type; it may also be null.
     */
    private FBean m;

    public FBean getF() {
        return f;
    }

    public void setF(FBean f) {
        this.f = f;
    }

    public FBean getM() {
        return m;
    }

    public void setM(FBean m) {
        this.m = m;
    }

    public static class FBean {
        /**
         * 15 : {"url":"xxx1","duration":15}
         * 5 : {"url":"xxx2","duration":5}
         */

        @SerializedName("15")
        private SessionBean session15;
        @SerializedName("5")
        private SessionBean session5;
        @SerializedName("10")
        private SessionBean session10;

        public SessionBean getSession15() {
            return session15;
        }

        public void setSession15(SessionBean session15) {
            this.session15 = session15;
        }

        public SessionBean getSession5() {
            return session5;
        }

        public void setSession5(SessionBean session5) {
            this.session5 = session5;
        }

        public SessionBean getSession10() {
            return session10;
        }

        public void setSession10(SessionBean session10) {
            this.session10 = session10;
        }

        /**
         * One playable variant. CourseSession fills duration with the key's value, so it counts
         * minutes, not seconds.
         */
        public static class SessionBean {
            /**
             * url : xxx1
             * duration : 15
             */

            private String url;
            private int duration;

            public SessionBean(String url, int duration) {
                this.url = url;
                this.duration = duration;
            }

            /**
             * Gson uses this no-arg constructor when it is present, so fields absent from the JSON
             * keep their defaults (null url, 0 duration).
             */
            public SessionBean() {}

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
