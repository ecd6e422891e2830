/*
 * Builds a list of at most three courses that are not in the user's stored meditation list.
 * getRecommendCourses reads that list once and empties the shared courses list. It then runs five
 * adders in a fixed order: the bundled package-list asset, then cached home, package-tab,
 * single-tab and sleep-topic responses read through HttpCache. Each adder stops once three courses
 * are held, so earlier sources win and later ones only fill the gaps. isNewCourse checks every
 * candidate against both the finished list and the courses already picked.
 */
package com.minovex.color.common.recommend

import android.content.Context
import com.google.gson.Gson
import com.minovex.color.common.data.PeaceConfig
import com.minovex.color.model.course.Course
import com.minovex.color.model.home.HomeData
import com.minovex.color.model.meditation.MeditationData
import com.minovex.color.model.sleep.SleepData
import com.minovex.color.utils.display.JsonUtils
import com.minovex.color.utils.io.AssetReader

object RecommendCache {

    /**
     * Shared by every call and refilled by each one.
     */
    private val courses = mutableListOf<Course>()

    /**
     * Collects up to three courses that are not in the stored meditation list, taken in turn
     * from the local package list and the cached home, package, single and sleep responses.
     */
    fun getRecommendCourses(context: Context): List<Course> {
        // Read once and passed to every adder, so each source is filtered against the same list.
        val finished = CourseDatabase.getInstance(context).getMeditationCourses()
        // Clearing keeps picks from an earlier call out of this one. The returned list is this
        // same object, so a later call changes what callers already hold.
        courses.clear()

        // The order sets priority. If the asset gives two new courses and the home recommendation
        // is new, the list is full at three, and the package, single and sleep adders return at
        // their first check.
        addLocalCourses(context, finished)
        addHomeCourses(context, finished)
        addPackageCourses(context, finished)
        addSingleCourses(context, finished)
        addSleepCourses(context, finished)

        return courses
    }

    /**
     * Has no early-return guard because it runs first, on an empty list. The size check in the
     * loop still caps it at three.
     */
    private fun addLocalCourses(context: Context, finished: List<Course>) {
        val list = JsonUtils.fromJson(
            AssetReader.readAssetProcessed(context, PeaceConfig.getPackageListFile()),
            Array<Course>::class.java
        )
        for (item in list) {
            if (courses.size >= 3) break
            if (isNewCourse(item, finished)) {
                courses.add(item)
            }
        }
    }

    private fun addHomeCourses(context: Context, finished: List<Course>) {
        // Once the list is full, this skips both the cache read and the parsing.
        if (courses.size >= 3) return
        val result = HttpCache.getInstance(context).getCache(getHomeUrl(), false)
        // Gson returns null for a null or empty cached string, and the null check below handles
        // that case.
        val homeData: HomeData? = Gson().fromJson(result, HomeData::class.java)
        if (homeData != null) {
            // Checks the size itself, because no loop break guards this single add.
            if (courses.size < 3 && isNewCourse(homeData.recommendCourse, finished)) {
                courses.add(homeData.recommendCourse)
            }
            if (homeData.topPackage != null) {
                for (item in homeData.topPackage) {
                    if (courses.size >= 3) break
                    if (isNewCourse(item, finished)) {
                        courses.add(item)
                    }
                }
            }
            // Single courses are looked at with or without the package list
            if (homeData.topSingle != null) {
                for (item in homeData.topSingle) {
                    if (courses.size >= 3) break
                    if (isNewCourse(item, finished)) {
                        courses.add(item)
                    }
                }
            }
        }
    }

    private fun addPackageCourses(context: Context, finished: List<Course>) {
        if (courses.size >= 3) return
        val result = HttpCache.getInstance(context).getCache(getPackageUrl(), false)
        val meditationData: MeditationData? = Gson().fromJson(result, MeditationData::class.java)
        if (meditationData != null) {
            if (meditationData.featuredList != null) {
                for (item in meditationData.featuredList) {
                    if (courses.size >= 3) break
                    if (isNewCourse(item, finished)) {
                        courses.add(item)
                    }
                }
                if (meditationData.items != null) {
                    for (item in meditationData.items) {
                        // The break leaves only this inner loop. Once three are held, each later
                        // group's loop breaks on its first entry.
                        for (entry in item.itemList) {
                            if (courses.size >= 3) break
                            if (isNewCourse(entry, finished)) {
                                courses.add(entry)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun addSingleCourses(context: Context, finished: List<Course>) {
        if (courses.size >= 3) return
        val result = HttpCache.getInstance(context).getCache(getSingleUrl(), false)
        val meditationData: MeditationData? = Gson().fromJson(result, MeditationData::class.java)
        if (meditationData != null) {
            if (meditationData.featuredList != null) {
                for (item in meditationData.featuredList) {
                    if (courses.size >= 3) break
                    if (isNewCourse(item, finished)) {
                        courses.add(item)
                    }
                }
                if (meditationData.items != null) {
                    for (item in meditationData.items) {
                        for (entry in item.itemList) {
                            if (courses.size >= 3) break
                            if (isNewCourse(entry, finished)) {
                                courses.add(entry)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun addSleepCourses(context: Context, finished: List<Course>) {
        if (courses.size >= 3) return
        val result = HttpCache.getInstance(context).getCache(getSleepUrl(), false)
        val sleepData: SleepData? = Gson().fromJson(result, SleepData::class.java)
        if (sleepData != null) {
            for (item in sleepData.content) {
                // Only package and single entries are turned into courses; the continue skips
                // every other type.
                if (item.type == "package" || item.type == "single") {
                    // Converts item.data to a Course by writing it to JSON and parsing that text
                    // back.
                    val course =
                        JsonUtils.fromJson(JsonUtils.toJson(item.data), Course::class.java)
                    if (course != null) {
                        // No break guards the loop top, so this check is what keeps the cap at
                        // three.
                        if (courses.size < 3 && isNewCourse(course, finished)) {
                            courses.add(course)
                        }
                    } else {
                        // A failed conversion ends the whole sleep scan, not just this entry.
                        break
                    }
                } else {
                    continue
                }
            }
        }
    }

    /**
     * Not in the user's list and not picked yet. Matching relies on Course equality as used by
     * contains.
     */
    private fun isNewCourse(course: Course, finished: List<Course>): Boolean {
        return !finished.contains(course) && !courses.contains(course)
    }

    private fun getHomeUrl(): String {
        // The four source URLs share the configured API base and are passed to HttpCache.getCache
        // as the lookup for each cached response.
        return PeaceConfig.getApiBaseUrl() + "/peace/v1/home"
    }

    private fun getPackageUrl(): String {
        return PeaceConfig.getApiBaseUrl() + "/peace/v1/discover?tab=package"
    }

    private fun getSingleUrl(): String {
        return PeaceConfig.getApiBaseUrl() + "/peace/v1/discover?tab=single"
    }

    private fun getSleepUrl(): String {
        return PeaceConfig.getApiBaseUrl() + "/peace/v1/topic?topic=sleepStory"
    }
}
