/*
 * Merges A/B-test experiment payloads from ABTestManager into home, meditation, sleep and sound
 * JSON responses, and into single Course and MeditationSound objects. Each public entry point runs
 * a chain of private steps and passes the JSON string from one step to the next. Every step parses
 * the string into a model and looks up one experiment category. It converts the untyped experiment
 * data into a typed model by a JSON round trip, patches or replaces the entries whose id matches,
 * and serializes the model again. A step that finds no model, no experiment or no data, or that
 * throws, hands its input on unchanged, so a failing step does not stop the later ones.
 */
package com.minovex.color.utils.analytics;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.minovex.abtest.ABTestManager;
import com.minovex.abtest.model.ABTestDataExperiment;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseGroup;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.home.HomeData;
import com.minovex.color.model.meditation.MeditationData;
import com.minovex.color.model.sleep.SleepData;
import com.minovex.color.model.sleep.SleepItem;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.model.sound.MeditationSoundData;
import com.minovex.color.utils.display.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 负责将AB中的数据合并到原始数据中
 */
public class AbTestDataMerger {

    /**
     * The single shared merger, created on the first getInstance call; the class has no other
     * fields, so callers share nothing but this reference.
     */
    private static AbTestDataMerger instance;

    /**
     * Private so that getInstance is the only way to obtain a merger.
     */
    private AbTestDataMerger() {
    }

    /**
     * The first check skips the lock once the instance exists; the second check, inside the class
     * lock, stops two threads racing on the first call from both constructing a merger.
     */
    public static AbTestDataMerger getInstance() {
        if (instance == null) {
            synchronized (AbTestDataMerger.class) {
                if (instance == null) {
                    instance = new AbTestDataMerger();
                }
            }
        }
        return instance;
    }

    /**
     * 应用AB到首页数据
     */
    public String applyAllAbTests(String response) {
        // Null or empty responses skip every step and come back as given, since no model can be
        // parsed from them.
        if (TextUtils.isEmpty(response)) {
            return response;
        }

        // The order matters: package and single merges patch the current top lists first, then
        // topPackage and topSingle may replace those lists with the experiment's lists, keeping
        // only each matching course's progress, so a course patched by applyHomePackage is
        // replaced by the experiment's version whenever applyHomeTopPackage succeeds. Sessions run
        // last so the replacement session reaches whichever lists are in place by then.
        String homePackageJson = applyHomePackage(response);
        String homeSingleJson = applyHomeSingle(homePackageJson);
        String homeSoundJson = applyHomeSound(homeSingleJson);
        String homeTopPackageJson = applyHomeTopPackage(homeSoundJson);
        String homeTopSingleJson = applyHomeTopSingle(homeTopPackageJson);
        return applyHomeSessions(homeTopSingleJson);
    }

    /**
     * Merges the "package" experiment course into the meditation lists, then replaces the
     * "session" experiment session; the session step parses the package step's output, so it works
     * on the already merged courses.
     */
    public String applyMeditationPackageAndSessions(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) {
            return rawJson;
        }
        String packageAbJson = applyMeditationPackage(rawJson);
        return applyMeditationSessions(packageAbJson);
    }

    /**
     * Same two-step chain driven by the "single" experiment course; its session step,
     * applyMeditationSessionsById, performs the same steps as applyMeditationSessions.
     */
    public String applyMeditationSingleAndSessions(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) {
            return rawJson;
        }
        String singleAbJson = applyMeditationSingle(rawJson);
        return applyMeditationSessionsById(singleAbJson);
    }


    /**
     * Sleep content goes through package, single and sound merges and then session replacement;
     * each step reparses the previous step's output, so a failing step loses only its own change.
     */
    public String applySleepAbTests(String response) {
        if (TextUtils.isEmpty(response)) {
            return response;
        }

        String sleepPackageJson = applySleepPackage(response);
        String sleepSingleJson = applySleepSingle(sleepPackageJson);
        String sleepSoundJson = applySleepSound(sleepSingleJson);
        return applySleepSessions(sleepSoundJson);
    }


    /**
     * Sound lists take only the "sound" experiment; the empty check keeps a blank body from
     * reaching the parser.
     */
    public String applySoundAbTests(String response) {
        if (TextUtils.isEmpty(response)) {
            return response;
        }

        return applySoundItems(response);
    }


    /**
     * Patches the course with the experiment's id in the featured list and in each group. Example:
     * if course 7 appears once in featured and once in each of groups A and B, all three copies
     * receive copyPropertiesValueFromAbTest; within one list only the first match is patched,
     * because each loop breaks on its first hit.
     */
    private String applyMeditationPackage(String rawJson) {
        try {
            MeditationData meditationData = JsonUtils.fromJson(rawJson, MeditationData.class);
            if (meditationData != null) {
                // Any failure inside getAbTestData or the lookup is caught below, leaving rawJson
                // as the result.
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("package");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        // getData returns an untyped Object, so it is written to JSON and read
                        // back as a Course to get a typed id and values to copy.
                        Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                        //apply abtest data
                        for (Course item : meditationData.getFeaturedList()) {
                            // A course with a null id throws here; the catch then returns rawJson
                            // without any of this step's changes.
                            if (item.getId().equals(course.getId())) {
                                item.copyPropertiesValueFromAbTest(course);
                                break;
                            }
                        }
                        List<CourseGroup> groups = meditationData.getItems();
                        for (CourseGroup group : groups) {
                            //常规各个group
                            if (groups != null) {
                                // The break below ends only the scan of the current group, so the
                                // next group is still searched for the same id.
                                for (Course item : group.getItemList()) {
                                    if (item.getId().equals(course.getId())) {
                                        item.copyPropertiesValueFromAbTest(course);
                                        break;
                                    }
                                }
                            }
                        }
                        // Reached only when an experiment payload exists; the model is serialized
                        // even when no id matched, so the output is built from MeditationData's
                        // fields rather than copied from the input text.
                        return JsonUtils.toJson(meditationData);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed; the method falls through to return its input.
            e.printStackTrace();
        }
        // Returned when the response does not parse, there is no "package" experiment, it carries
        // no data, or anything above threw.
        return rawJson;
    }


    /**
     * Same walk as applyMeditationPackage but driven by the "single" experiment, giving single
     * courses the same featured-list and per-group patching.
     */
    private String applyMeditationSingle(String rawJson) {
        try {
            MeditationData meditationData = JsonUtils.fromJson(rawJson, MeditationData.class);
            if (meditationData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("single");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        // The experiment payload is converted the same way as in the package step,
                        // through toJson and back to Course.
                        Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                        //apply abtest data
                        for (Course item : meditationData.getFeaturedList()) {
                            if (item.getId().equals(course.getId())) {
                                item.copyPropertiesValueFromAbTest(course);
                                break;
                            }
                        }
                        List<CourseGroup> groups = meditationData.getItems();
                        for (CourseGroup group : groups) {
                            //常规各个group
                            if (groups != null) {
                                for (Course item : group.getItemList()) {
                                    if (item.getId().equals(course.getId())) {
                                        item.copyPropertiesValueFromAbTest(course);
                                        break;
                                    }
                                }
                            }
                        }
                        // Serialized whether or not a course matched, so the next step always
                        // receives reparsable JSON when an experiment exists.
                        return JsonUtils.toJson(meditationData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Only the home topPackage list is searched; other home lists holding the same course keep
     * their values. Example: with experiment course 12 and topPackage [5, 12, 12], only the first
     * 12 is patched.
     */
    private String applyHomePackage(String rawJson) {
        try {
            HomeData homeData = JsonUtils.fromJson(rawJson, HomeData.class);
            if (homeData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("package");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                        //apply abtest data
                        List<Course> topCourses = homeData.getTopPackage();
                        for (Course item : topCourses) {
                            if (item.getId().equals(course.getId())) {
                                item.copyPropertiesValueFromAbTest(course);
                                break;
                            }
                        }
                        // The patched course objects live inside homeData, so serializing homeData
                        // carries the merge into the next step.
                        return JsonUtils.toJson(homeData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Sleep content is a mixed list whose entries carry a type and an untyped data payload. Only
     * entries typed "package" are considered; each one's payload becomes a Course by a JSON round
     * trip, and the first whose id matches is patched and written back.
     */
    private String applySleepPackage(String rawJson) {
        try {
            SleepData sleepData = JsonUtils.fromJson(rawJson, SleepData.class);
            if (sleepData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("package");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                        //apply abtest data
                        List<SleepItem> items = sleepData.getContent();
                        for (SleepItem item : items) {
                            // getType is called on the entry before comparing, so an entry with a
                            // null type throws and the step returns rawJson.
                            if (item != null && item.getType().equals("package")) {
                                Course itemCourse = JsonUtils.fromJson(JsonUtils.toJson(item.getData()), Course.class);
                                if (itemCourse.getId().equals(course.getId())) {
                                    itemCourse.copyPropertiesValueFromAbTest(course);
                                    // setData is required because itemCourse is a new object built
                                    // from the payload; patching it alone would leave sleepData
                                    // unchanged. Entries that do not match keep their original
                                    // payload objects.
                                    item.setData(itemCourse);
                                    break;
                                }
                            }
                        }
                        // Only the first matching "package" entry is changed; later entries with
                        // the same id keep their payload.
                        return JsonUtils.toJson(sleepData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Same as applySleepPackage but for entries typed "single", merged from the "single"
     * experiment.
     */
    private String applySleepSingle(String rawJson) {
        try {
            SleepData sleepData = JsonUtils.fromJson(rawJson, SleepData.class);
            if (sleepData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("single");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                        //apply abtest data
                        List<SleepItem> items = sleepData.getContent();
                        for (SleepItem item : items) {
                            if (item != null && item.getType().equals("single")) {
                                Course itemCourse = JsonUtils.fromJson(JsonUtils.toJson(item.getData()), Course.class);
                                if (itemCourse.getId().equals(course.getId())) {
                                    itemCourse.copyPropertiesValueFromAbTest(course);
                                    item.setData(itemCourse);
                                    break;
                                }
                            }
                        }
                        return JsonUtils.toJson(sleepData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Entries typed "sound" are converted to MeditationSound; the first whose id equals the
     * experiment sound's id is patched and written back with setData.
     */
    private String applySleepSound(String rawJson) {
        try {
            SleepData sleepData = JsonUtils.fromJson(rawJson, SleepData.class);
            if (sleepData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("sound");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        MeditationSound meditationSound = JsonUtils.fromJson(JsonUtils.toJson(data), MeditationSound.class);
                        //apply abtest data
                        List<SleepItem> items = sleepData.getContent();
                        for (SleepItem item : items) {
                            if (item != null && item.getType().equals("sound")) {
                                MeditationSound sound = JsonUtils.fromJson(JsonUtils.toJson(item.getData()), MeditationSound.class);
                                // A sound payload without an id throws here, and the step falls
                                // back to rawJson.
                                if (sound.getId().equals(meditationSound.getId())) {
                                    sound.copyPropertiesValueFromAbTest(meditationSound);
                                    item.setData(sound);
                                    break;
                                }
                            }
                        }
                        return JsonUtils.toJson(sleepData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Patches the first course in the home topSingle list whose id equals the "single"
     * experiment's id, leaving the other home lists alone.
     */
    private String applyHomeSingle(String rawJson) {
        try {
            HomeData homeData = JsonUtils.fromJson(rawJson, HomeData.class);
            if (homeData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("single");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                        //apply abtest data
                        List<Course> topCourses = homeData.getTopSingle();
                        for (Course item : topCourses) {
                            if (item.getId().equals(course.getId())) {
                                item.copyPropertiesValueFromAbTest(course);
                                break;
                            }
                        }
                        return JsonUtils.toJson(homeData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }

    /**
     * Patches the first home sound whose id matches the "sound" experiment; the sounds are typed
     * objects inside homeData, so they are mutated in place and, unlike the sleep path, need no
     * setData.
     */
    private String applyHomeSound(String rawJson) {
        try {

            HomeData homeData = JsonUtils.fromJson(rawJson, HomeData.class);
            if (homeData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("sound");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        MeditationSound meditationSound = JsonUtils.fromJson(JsonUtils.toJson(data), MeditationSound.class);
                        //apply abtest data
                        List<MeditationSound> items = homeData.getSounds();
                        for (MeditationSound sound : items) {

                            if (sound.getId().equals(meditationSound.getId())) {
                                sound.copyPropertiesValueFromAbTest(meditationSound);
                                break;
                            }
                        }
                        return JsonUtils.toJson(homeData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Same matching over the items of MeditationSoundData; here a null converted sound is checked,
     * so the loop matches nothing instead of throwing.
     */
    private String applySoundItems(String rawJson) {
        try {

            MeditationSoundData soundData = JsonUtils.fromJson(rawJson, MeditationSoundData.class);
            if (soundData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("sound");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        MeditationSound meditationSound = JsonUtils.fromJson(JsonUtils.toJson(data), MeditationSound.class);
                        //apply abtest data
                        List<MeditationSound> items = soundData.getItems();
                        for (MeditationSound sound : items) {

                            if (meditationSound != null && sound.getId().equals(meditationSound.getId())) {
                                sound.copyPropertiesValueFromAbTest(meditationSound);
                                break;
                            }
                        }
                        // Serialized even when nothing matched, which still yields the model's own
                        // JSON.
                        return JsonUtils.toJson(soundData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * 用AB中的列表替换首页的课程列表，并保留原有课程的进度
     */
    private String applyHomeTopPackage(String rawJson) {
        // Unlike the merge steps this replaces the whole topPackage list with the experiment's
        // "packageList". Example: experiment list [A, B] and home list [B, C] where B has progress
        // 40 gives [A, B] with B at progress 40; A keeps whatever progress its payload had and C
        // is dropped.
        try {
            HomeData homeData = JsonUtils.fromJson(rawJson, HomeData.class);
            if (homeData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("topPackage");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        // data is cast to Map to read "packageList"; a payload that is not a map
                        // throws ClassCastException, which is caught and leaves rawJson. The
                        // TypeToken keeps the List<Course> element type despite generic erasure.
                        List<Course> courses = JsonUtils.fromJson(JsonUtils.toJson(((Map) data).get("packageList")), new TypeToken<List<Course>>() {
                        }.getType());

                        List<Course> homeCourses = homeData.getTopPackage();
                        // Every pair is compared without a break, so when the home list holds the
                        // same id twice the later entry's progress wins.
                        for (Course course : courses) {
                            for (Course homeCourse : homeCourses) {
                                if (course.getId().equals(homeCourse.getId())) {
                                    course.setProgress(homeCourse.getProgress());
                                }
                            }
                        }

                        // Setting the list after the progress copy is what carries the old
                        // progress into the new list; before this call homeData still holds the
                        // old list.
                        homeData.setTopPackage(courses);
                        return JsonUtils.toJson(homeData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }

    /**
     * 用AB中的列表替换首页的单节列表，并保留原有单节的进度
     */
    private String applyHomeTopSingle(String rawJson) {
        // Mirrors applyHomeTopPackage for the topSingle list, reading "singleList" from the
        // experiment map.
        try {
            HomeData homeData = JsonUtils.fromJson(rawJson, HomeData.class);
            if (homeData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("topSingle");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        List<Course> courses = JsonUtils.fromJson(JsonUtils.toJson(((Map) data).get("singleList")), new TypeToken<List<Course>>() {
                        }.getType());
                        // Each experiment course takes its progress from the home course with the
                        // same id; courses absent from the home list keep their payload's
                        // progress.
                        List<Course> homeCourses = homeData.getTopSingle();
                        for (Course course : courses) {
                            for (Course homeCourse : homeCourses) {
                                if (course.getId().equals(homeCourse.getId())) {
                                    course.setProgress(homeCourse.getProgress());
                                }
                            }
                        }

                        // The old topSingle list is discarded here, including any merge
                        // applyHomeSingle made to it.
                        homeData.setTopSingle(courses);
                        return JsonUtils.toJson(homeData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }

    /**
     * Replaces the session with the experiment's id in six places: lastCourse, recommendCourse,
     * dailyFree, myMeditation, topPackage and topSingle. Each place is searched on its own, so a
     * session present in several of them is replaced in each; within one list a labeled break
     * stops after the first match anywhere in that list.
     */
    private String applyHomeSessions(String rawJson) {
        try {
            HomeData homeData = JsonUtils.fromJson(rawJson, HomeData.class);
            if (homeData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("session");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        // One parsed session instance is set into every matched position; until
                        // the model is serialized those positions share that object.
                        CourseSession session = JsonUtils.fromJson(JsonUtils.toJson(data), CourseSession.class);

                        Course course = homeData.getLastCourse();
                        if (course != null) {
                            List<CourseSession> sessions = course.getSessionList();
                            if (sessions != null) {
                                for (int i = 0; i < sessions.size(); i++) {
                                    CourseSession itemSession = sessions.get(i);
                                    // A stored session with a null id throws here; the catch
                                    // returns rawJson and drops every replacement already made in
                                    // this step.
                                    if (itemSession.getId().equals(session.getId())) {
                                        sessions.set(i, session);
                                        break;
                                    }
                                }
                            }
                        }

                        // The course variable is reused for the recommended course, which is
                        // checked for null just like lastCourse.
                        course = homeData.getRecommendCourse();
                        if (course != null) {
                            List<CourseSession> sessions = course.getSessionList();
                            if (sessions != null) {
                                for (int i = 0; i < sessions.size(); i++) {
                                    CourseSession itemSession = sessions.get(i);
                                    if (itemSession.getId().equals(session.getId())) {
                                        sessions.set(i, session);
                                        break;
                                    }
                                }
                            }
                        }

                        List<Course> dailyFree = homeData.getDailyFree();
                        if (dailyFree != null) {
                            // The label lets a match leave both loops; a plain break would end
                            // only the current course's scan and go on to the next course in the
                            // list.
                            dailyFreeLoop:
                            for (Course item : dailyFree) {
                                List<CourseSession> sessions = item.getSessionList();
                                if (sessions != null) {
                                    for (int i = 0; i < sessions.size(); i++) {
                                        CourseSession itemSession = sessions.get(i);
                                        if (itemSession.getId().equals(session.getId())) {
                                            sessions.set(i, session);
                                            break dailyFreeLoop;
                                        }
                                    }
                                }
                            }
                        }

                        // The same first-match-only replacement as dailyFree, applied to the
                        // myMeditation list.
                        List<Course> myMeditation = homeData.getMyMeditation();
                        if (myMeditation != null) {
                            myMeditationLoop:
                            for (Course item : myMeditation) {
                                List<CourseSession> sessions = item.getSessionList();
                                if (sessions != null) {
                                    for (int i = 0; i < sessions.size(); i++) {
                                        CourseSession itemSession = sessions.get(i);
                                        if (itemSession.getId().equals(session.getId())) {
                                            sessions.set(i, session);
                                            break myMeditationLoop;
                                        }
                                    }
                                }
                            }
                        }

                        // Runs on whatever topPackage list the earlier steps left, so the
                        // replacement also reaches courses swapped in from the topPackage
                        // experiment.
                        List<Course> topPackage = homeData.getTopPackage();
                        if (topPackage != null) {
                            topPackageLoop:
                            for (Course item : topPackage) {
                                List<CourseSession> sessions = item.getSessionList();
                                if (sessions != null) {
                                    for (int i = 0; i < sessions.size(); i++) {
                                        CourseSession itemSession = sessions.get(i);
                                        if (itemSession.getId().equals(session.getId())) {
                                            sessions.set(i, session);
                                            break topPackageLoop;
                                        }
                                    }
                                }
                            }
                        }

                        // Same replacement over topSingle, which may likewise be the experiment's
                        // list by now.
                        List<Course> topSingle = homeData.getTopSingle();
                        if (topSingle != null) {
                            topSingleLoop:
                            for (Course item : topSingle) {
                                List<CourseSession> sessions = item.getSessionList();
                                if (sessions != null) {
                                    for (int i = 0; i < sessions.size(); i++) {
                                        CourseSession itemSession = sessions.get(i);
                                        if (itemSession.getId().equals(session.getId())) {
                                            sessions.set(i, session);
                                            break topSingleLoop;
                                        }
                                    }
                                }
                            }
                        }

                        // Serialized after all six places are visited, whether or not any session
                        // matched.
                        return JsonUtils.toJson(homeData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Replaces the experiment session in the featured list, first match only, and in the groups,
     * where continue groupLoop ends a group's search after its first match and moves to the next
     * group. Example: session 9 in two courses of group A and one course of group B is replaced in
     * A's first course and in B.
     */
    private String applyMeditationSessions(String rawJson) {
        try {
            MeditationData meditationData = JsonUtils.fromJson(rawJson, MeditationData.class);
            if (meditationData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("session");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        // Built once from the experiment data and reused for every replacement in
                        // this step.
                        CourseSession session = JsonUtils.fromJson(JsonUtils.toJson(data), CourseSession.class);

                        List<Course> featuredList = meditationData.getFeaturedList();
                        if (featuredList != null) {
                            featuredLoop:
                            for (Course item : featuredList) {
                                List<CourseSession> sessions = item.getSessionList();
                                if (sessions != null) {
                                    for (int i = 0; i < sessions.size(); i++) {
                                        CourseSession itemSession = sessions.get(i);
                                        if (itemSession.getId().equals(session.getId())) {
                                            sessions.set(i, session);
                                            break featuredLoop;
                                        }
                                    }
                                }
                            }
                        }
                        // getItems is iterated directly, so a null group list throws and the whole
                        // step returns rawJson, including dropping the featured-list replacement
                        // above.
                        List<CourseGroup> groups = meditationData.getItems();
                        groupLoop:
                        for (CourseGroup group : groups) {
                            if (groups != null) {
                                List<Course> topCourses = group.getItemList();
                                if (topCourses != null) {
                                    for (Course item : topCourses) {
                                        List<CourseSession> sessions = item.getSessionList();
                                        if (sessions != null) {
                                            for (int i = 0; i < sessions.size(); i++) {
                                                CourseSession itemSession = sessions.get(i);
                                                if (itemSession.getId().equals(session.getId())) {
                                                    sessions.set(i, session);
                                                    // Skips the remaining courses of this group; later
                                                    // groups are still searched.
                                                    continue groupLoop;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Reserialized after both the featured list and the groups are visited.
                        return JsonUtils.toJson(meditationData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Replaces the "session" experiment session in the featured list and the groups, with the same
     * first-match rules as applyMeditationSessions; applyMeditationSingleAndSessions runs it after
     * the single merge.
     */
    private String applyMeditationSessionsById(String rawJson) {
        try {
            MeditationData meditationData = JsonUtils.fromJson(rawJson, MeditationData.class);
            if (meditationData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("session");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        CourseSession session = JsonUtils.fromJson(JsonUtils.toJson(data), CourseSession.class);

                        // The featured list stops at the first course holding the session; later
                        // featured courses keep their copy.
                        List<Course> featuredList = meditationData.getFeaturedList();
                        if (featuredList != null) {
                            featuredLoop:
                            for (Course item : featuredList) {
                                List<CourseSession> sessions = item.getSessionList();
                                if (sessions != null) {
                                    for (int i = 0; i < sessions.size(); i++) {
                                        CourseSession itemSession = sessions.get(i);
                                        if (itemSession.getId().equals(session.getId())) {
                                            sessions.set(i, session);
                                            break featuredLoop;
                                        }
                                    }
                                }
                            }
                        }
                        // As in applyMeditationSessions, each group stops at its first match, so a
                        // session in several groups is replaced once per group.
                        List<CourseGroup> groups = meditationData.getItems();
                        groupLoop:
                        for (CourseGroup group : groups) {
                            if (groups != null) {
                                List<Course> topCourses = group.getItemList();
                                if (topCourses != null) {
                                    for (Course item : topCourses) {
                                        List<CourseSession> sessions = item.getSessionList();
                                        if (sessions != null) {
                                            for (int i = 0; i < sessions.size(); i++) {
                                                CourseSession itemSession = sessions.get(i);
                                                if (itemSession.getId().equals(session.getId())) {
                                                    sessions.set(i, session);
                                                    continue groupLoop;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        return JsonUtils.toJson(meditationData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;

    }

    /**
     * Looks for the experiment session in sleep entries typed "package" or "single" and returns as
     * soon as one entry has it replaced, so later entries are not searched. Example: entries
     * [package P, single S] both holding session 4 give a replacement only in P.
     */
    private String applySleepSessions(String rawJson) {
        try {
            SleepData sleepData = JsonUtils.fromJson(rawJson, SleepData.class);
            if (sleepData != null) {
                ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("session");
                if (holderData != null) {
                    Object data = holderData.getData();
                    if (data != null) {
                        CourseSession session = JsonUtils.fromJson(JsonUtils.toJson(data), CourseSession.class);

                        // Content is iterated without a null check, so missing content throws and
                        // the step returns rawJson.
                        List<SleepItem> items = sleepData.getContent();
                        for (SleepItem item : items) {
                            if (item != null && (item.getType().equals("package") || item.getType().equals("single"))) {
                                // Each entry's payload becomes a new Course; setData below writes
                                // it back only for the entry that matched, so unmatched entries
                                // keep their original payload.
                                Course course = JsonUtils.fromJson(JsonUtils.toJson(item.getData()), Course.class);
                                if (course != null) {
                                    List<CourseSession> courseSessions = course.getSessionList();
                                    boolean applySession = false;
                                    // getSessionList is used without a null check, so a course
                                    // with no session list throws and the step returns rawJson.
                                    for (int i = 0; i < courseSessions.size(); i++) {
                                        CourseSession itemSession = courseSessions.get(i);
                                        if (itemSession.getId().equals(session.getId())) {
                                            //替换
                                            courseSessions.set(i, session);
                                            item.setData(course);
                                            applySession = true;
                                            break;
                                        }
                                    }
                                    // The early return ends the search at the first entry with a
                                    // replacement.
                                    if (applySession) {
                                        return JsonUtils.toJson(sleepData);
                                    }
                                }
                            }
                        }
                        // Reached when no entry matched; the content is still reserialized.
                        return JsonUtils.toJson(sleepData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawJson;
    }


    /**
     * Works on a JSON array of courses: the first course with the "package" experiment's id is
     * patched, then the first occurrence of the "session" experiment's id across all courses is
     * replaced.
     */
    public String applyCourseArrayAbTests(String rawJson) {
        try {
            // Package merge runs before session replacement. On any exception this returns the
            // input unchanged.
            Course[] courses = JsonUtils.fromJson(rawJson, Course[].class);

            ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("package");
            if (holderData != null) {
                Object data = holderData.getData();
                if (data != null) {
                    // The experiment course is converted by the same toJson and fromJson round
                    // trip used in every step.
                    Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                    //apply abtest data
                    for (Course item : courses) {
                        // Only the first course with the experiment id is patched; duplicates
                        // later in the array keep their values.
                        if (item.getId().equals(course.getId())) {
                            item.copyPropertiesValueFromAbTest(course);
                            break;
                        }
                    }
                }
            }


            // Session replacement runs even when the package step had nothing to apply, because
            // holderData is looked up again here.
            holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("session");
            if (holderData != null) {
                Object data = holderData.getData();
                if (data != null) {
                    CourseSession session = JsonUtils.fromJson(JsonUtils.toJson(data), CourseSession.class);
                    //apply abtest data
                    courseLoop:
                    for (Course item : courses) {
                        List<CourseSession> sessions = item.getSessionList();
                        if (sessions != null) {
                            for (int i = 0; i < sessions.size(); i++) {
                                CourseSession itemSession = sessions.get(i);
                                if (itemSession.getId().equals(session.getId())) {
                                    sessions.set(i, session);
                                    break courseLoop;
                                }
                            }
                        }
                    }
                }
            }
            // The array is serialized only when both stages finish; any exception before this
            // point discards the merges made in memory.
            return JsonUtils.toJson(courses);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get the input on failure, for instance when the parse yields no array.
            return rawJson;
        }
    }


    /**
     * Mutates rawCourse in place and returns the same object. isSingle picks which experiment to
     * merge: "single" for single courses, otherwise "package". Then the experiment session, if
     * present, replaces the first matching entry in the session list.
     */
    public Course applyCourseAbTest(Course rawCourse) {
        if (rawCourse == null) {
            return rawCourse;
        }

        try {
            ABTestDataExperiment holderData;
            if(rawCourse.isSingle()){
                holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("single");
            }else {
                holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("package");
            }

            if (holderData != null) {
                Object data = holderData.getData();
                if (data != null) {
                    Course course = JsonUtils.fromJson(JsonUtils.toJson(data), Course.class);
                    //apply abtest data
                    if (rawCourse.getId().equals(course.getId())) {
                        rawCourse.copyPropertiesValueFromAbTest(course);
                    }
                }
            }

            // The session stage runs whatever the merge stage did, including when no course
            // experiment exists.
            holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("session");
            if (holderData != null) {
                Object data = holderData.getData();
                if (data != null) {
                    CourseSession session = JsonUtils.fromJson(JsonUtils.toJson(data), CourseSession.class);
                    //apply abtest data
                    List<CourseSession> sessions = rawCourse.getSessionList();
                    if (sessions != null) {
                        for (int i = 0; i < sessions.size(); i++) {
                            CourseSession itemSession = sessions.get(i);
                            if (itemSession.getId().equals(session.getId())) {
                                // The first session with the matching id is replaced by the parsed
                                // experiment session; later duplicates remain.
                                sessions.set(i, session);
                                break;
                            }
                        }
                    }
                }
            }


            // The same instance that was passed in, now carrying any merged values and the
            // replaced session.
            return rawCourse;
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the course is returned as far as it got, for instance merged but
            // without the session replacement.
            return rawCourse;
        }
    }


    /**
     * Parses the JSON into a Course, runs applyCourseAbTest and serializes the result; this method
     * catches nothing, so any exception thrown by JsonUtils reaches the caller.
     */
    public String applyCourseJsonAbTests(String rawJson) {
        Course course = JsonUtils.fromJson(rawJson, Course.class);
        return JsonUtils.toJson(applyCourseAbTest(course));
    }

    /**
     * Patches rawSound in place when its id equals the "sound" experiment's id and returns the
     * same object. A null rawSound reaches getId only when an experiment sound exists; the
     * resulting exception is caught and null is returned.
     */
    public MeditationSound applySoundAbTest(MeditationSound rawSound) {
        try {
            ABTestDataExperiment holderData = ABTestManager.getInstance().getAbTestData().getExperimentByCategory("sound");
            if (holderData != null) {
                Object data = holderData.getData();
                if (data != null) {
                    MeditationSound sound = JsonUtils.fromJson(JsonUtils.toJson(data), MeditationSound.class);
                    //apply abtest data
                    if (sound != null && rawSound.getId().equals(sound.getId())) {
                        rawSound.copyPropertiesValueFromAbTest(sound);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned in every case, whether or not the sound was patched.
        return rawSound;
    }


}
