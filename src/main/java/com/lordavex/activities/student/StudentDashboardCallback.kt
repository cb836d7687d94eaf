/*
 * Turns the dashboard API response into activity state. It refills dashBoardList, the friend list,
 * the banner slider and the poll list, then triggers the showcase hints. When the recent poll has
 * no rating and is inactive, it also opens the feedback bottom sheet, and it finishes by posting
 * DrawerUnlockRunnable. A non-success code shows the server message in a dialog instead.
 */
package com.lordavex.activities.student

import android.os.Handler
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.adapter.PollListAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.PollData
import com.lordavex.model.response.StudentDashboardResponse

import retrofit2.Call
import retrofit2.Response

/*
Handles the student dashboard API response.
*/
class StudentDashboardCallback(val activity: StudentDashboardActivity) : ApiCallback {
    override fun onResponse(call: Call<Any>, response: Response<Any>?) {
        // A null response is ignored, and the dashboard stays as it was.
        if (response != null) {
            try {
                Log.e("Response", Gson().toJson(response.body()!!))
                // The body arrives untyped, so it is written out as JSON and parsed back as
                // StudentDashboardResponse.
                val apiResponse = Gson().fromJson(Gson().toJson(response.body()!!), StudentDashboardResponse::class.java)
                // On success the list is cleared and given a single item, the response data, so
                // rvListData shows one dashboard row.
                if (apiResponse.code == AppConstants.successCode) {
                    //clear List
                    activity.dashBoardList.clear()

                    //add data in list s
                    activity.dashBoardList.add(apiResponse.data!!)

                    activity.listAdapter.notifyDataSetChanged()
                    //display case view for student
                    activity.showMaterialShowCase()
                    if (!apiResponse.data!!.myFriendsList!!.isEmpty()) {
                        //add data
                        activity.dashBoardFriendList.clear()
                        activity.dashBoardFriendList.addAll(apiResponse.data!!.myFriendsList!!)
                        activity.studentlistAdapter.notifyDataSetChanged()
                        // A placeholder friend with id 0 and an empty image is appended after the
                        // real friends, so three friends give four entries.
                        val data = StudentDashboardResponse.MyFriendsList()
                        data.id = 0
                        data.profile_image = ""
                        activity.dashBoardFriendList.add(activity.dashBoardFriendList.size, data)
                    } else {
                        activity.rvStudentData.visibility = View.GONE
                        val txtStudent = activity.findViewById<AppCompatTextView>(R.id.txtStudent)
                        txtStudent.visibility = View.GONE
                    }
                    //setup bannerlist
                    activity.sliderImages.clear()
                    activity.sliderImages.addAll(apiResponse.data!!.bannerList!!)
                    activity.setupViewpager(activity.sliderImages)
                    // A fresh list is built each time. It holds at most one poll, the recent one,
                    // and only when that poll has options.
                    activity.arrPollList = ArrayList<PollData>()
                    // If a recent poll exists without options, the list stays empty and neither
                    // visibility toggle below runs.
                    if (apiResponse.data!!.recentPoll != null) {
                        if (apiResponse.data!!.recentPoll!!.options != null) {
                            val data = PollData()
                            data.id = apiResponse.data!!.recentPoll!!.id
                            data.poll_name = AppConstants.DASHBOARD_POLL
                            data.subject = apiResponse.data!!.recentPoll!!.subject
                            data.options = apiResponse.data!!.recentPoll!!.options
                            data.selected_option_id = apiResponse.data!!.recentPoll!!.selected_option_id
                            data.rating_by_person = apiResponse.data!!.recentPoll!!.rating_by_person
                            // result and is_active are required here, so a null in either throws
                            // and ends the whole update at the catch.
                            data.result = apiResponse.data!!.recentPoll!!.result!!
                            data.is_active = apiResponse.data!!.recentPoll!!.is_active!!
                            activity.arrPollList.add(data)
                        }
                    } else {
                        activity.txtNoPoll.visibility = View.VISIBLE
                        activity.rvPollList.visibility = View.GONE
                    }
                    activity.pollListAdapter = PollListAdapter(activity.context, activity.arrPollList, activity)
                    activity.rvPollList.adapter = activity.pollListAdapter

                    // The feedback sheet opens only when rating_by_person equals an empty string
                    // and is_active is exactly 0.
                    if (apiResponse.data!!.recentPoll != null
                            && apiResponse.data!!.recentPoll!!.rating_by_person.equals("")) {
                        if (apiResponse.data!!.recentPoll!!.is_active != null
                                && apiResponse.data!!.recentPoll!!.is_active == 0) {
                            activity.setBottomSheet(apiResponse.data!!.recentPoll!!.feedback_question!!, apiResponse.data!!.recentPoll!!.id)
                        }
                    }

                    // The drawer is unlocked one second after the update, through
                    // DrawerUnlockRunnable.
                    Handler().postDelayed(DrawerUnlockRunnable(this)
                            , 1000)

                } else {

                    Utility.showDialog(activity, apiResponse.msg!!)
                }


            } catch (e: Exception) {
                // Any exception, including a null reached through !!, is only printed, and the
                // steps after it are skipped.
                e.printStackTrace()
            }

        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {

    }
}
