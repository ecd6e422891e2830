/*
 * Bundles the home feed: featured and recent courses, several course lists, an active-user count,
 * find-peace items and sounds. Two views are computed from the stored lists. getDailyFreeForToday
 * picks the daily-free course whose free date matches today's compact date string. checkFindPeace
 * keeps only find-peace items that carry a package id and pads the list to at least three with
 * default items. setDataFromLocal overwrites the last course and the my-meditation list.
 */
package com.minovex.color.model.home;

import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.utils.format.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class HomeData {
    private Course lastCourse;
    private Course recommendCourse;
    private List<Course> dailyFree;
    private List<Course> myMeditation;
    private List<Course> topSingle;
    private List<Course> topPackage;
    private int activeUserCount;
    private List<FindPeaceItem> findPeace;
    private List<MeditationSound> sounds;

    public List<Course> getDailyFree() {
        return dailyFree;
    }

    public List<Course> getMyMeditation() {
        return myMeditation;
    }

    public List<Course> getTopPackage() {
        return topPackage;
    }

    public List<Course> getTopSingle() {
        return topSingle;
    }

    public int getActiveUserCount() {
        return activeUserCount;
    }

    public Course getLastCourse() {
        return lastCourse;
    }

    public void setLastCourse(Course lastCourse) {
        this.lastCourse = lastCourse;
    }

    public List<FindPeaceItem> getFindPeace() {
        return findPeace;
    }

    public List<MeditationSound> getSounds() {
        return sounds;
    }

    /**
     * Replaces both values, so passing null clears them.
     */
    public void setDataFromLocal(Course lastCourse, List<Course> myMeditation){
        this.lastCourse = lastCourse;
        this.myMeditation = myMeditation;
    }

    public Course getRecommendCourse() {
        return recommendCourse;
    }

    public void setRecommendCourse(Course recommendCourse) {
        this.recommendCourse = recommendCourse;
    }

    public boolean hasDailyFreeForToday(){
        return null != getDailyFreeForToday();
    }

    /**
     * Returns the first course whose free date equals today's date formatted with
     * compactDateFormat. It returns null for a null or empty list or when nothing matches, and a
     * null free date simply fails to match.
     */
    public Course getDailyFreeForToday(){
        if (dailyFree != null && dailyFree.size() > 0){
            String currentDay = DateUtils2.formatNowWith(DateUtils2.compactDateFormat);
            for (Course c : dailyFree){
                if (currentDay.equals(c.getFreeDate()))
                    return c;
            }
        }
        return null;
    }

    /**
     * When findPeace is null it stays null and no defaults are added.
     */
    public void checkFindPeace(){
        List<FindPeaceItem> tempList = new ArrayList<>();
        if (findPeace != null){
            for (FindPeaceItem item : findPeace){
                if (item.getPackageIdFromRouterURL() != null)
                    tempList.add(item);
            }

            //兜底
            for (int i = tempList.size(); i < 3; i++){
                tempList.add(0, PeaceConfig.createFindPeaceItem());
            }

            findPeace = tempList;
        }
    }

    public void setTopPackage(List<Course> topPackage) {
        this.topPackage = topPackage;
    }

    public void setTopSingle(List<Course> topSingle) {
        this.topSingle = topSingle;
    }
}
