/*
 * Declares the Retrofit service for the backend's user, property, student, outpass, fees, expense,
 * complaint, chat, report, subscription and poll endpoints, plus two factories that build it.
 * Every call is a POST: most send a form-encoded field map, uploads send multipart parts, and one
 * sends a raw request body. Callers get an instance from create, which builds an OkHttp client
 * with long timeouts and, when a session is stored, an interceptor that adds the login token, then
 * binds the interface to BASE_URL. createCashfree builds the same interface against a payment test
 * or production URL instead. Responses are typed Call<Any>, so Gson hands back untyped maps and
 * lists that callers must pick apart.
 */
package com.lordavex.network

import android.content.Context

import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Retrofit turns each abstract method into an HTTP call from its annotations. The relative paths
 * have no leading slash, so they are appended to the base URL's path, and Retrofit.Builder.baseUrl
 * throws unless that URL ends in a slash.
 */
interface ApiInterface {
    @FormUrlEncoded
    @POST("user/userLoginRegister")
    fun userLoginApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    /**
     * The returned Call sends nothing until execute or enqueue runs. A Call can run only once, so
     * a retry needs clone().
     */
    @FormUrlEncoded
    @POST("user/verify")
    fun userVerify(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("user/resendOtp")
    fun resendOtp(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("user/getUserdetails")
    fun getUserDetails(@FieldMap params: HashMap<String, String>): Call<Any>

 @Multipart
    @POST("user/updateStudentProfile")
    fun addStudentProfileApi(
         @PartMap partMap: LinkedHashMap<String,RequestBody?>

    ): Call<Any>
    @FormUrlEncoded
    @POST("user/getPropertyTypes")
    fun hostelTypeListApi(@FieldMap params: HashMap<String, String>): Call<Any>


    @FormUrlEncoded
    @POST("property/getOwnerPropertyList")
    fun getOwnerPropertyList(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    /**
     * Add and edit use separate paths, and both send only text fields.
     */
    @FormUrlEncoded
    @POST("property/addNewHostel")
    fun addNewHostel(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("property/editHostel")
    fun editHostel(@FieldMap params: HashMap<String, String>): Call<Any>

    @Multipart
    @POST("student/addstudent")
    fun addStudentApi(@Part file: MultipartBody.Part,
                      @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>
    /**
     * Kotlin chooses the overload by argument count, and Retrofit parses each overload separately.
     * The file parameter is non-null, so a request without a file must use this map-only variant.
     */
    @Multipart
    @POST("student/addstudent")
    fun addStudentApi(@PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>

    @FormUrlEncoded
    @POST("student/deallocateBed")
    fun deAllocateBedToStudentFromHostelApi(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("student/getAllstudents")
    fun getAllStudentApi(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("student/getStudentDetails")
    fun getStudentDetailsApi(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("outpass/approveOrReject")
    fun approveOrRejectApi(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("outpass/getOutpassDetail")
    fun getOutpassDetailApi(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("outpass/editTimeByOwner")
    fun editTimeByOwnerApi(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("outpass/scanQrCode")
    fun scanQRCodeApi(@FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("outpass/deleteOutpass")
    fun deleteOutPassApi(@FieldMap params: HashMap<String, String>): Call<Any>

    /**
     * Floor list, add, update and remove sit together under property/. Which floor or property
     * they act on is carried only by the keys the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("property/floorList")
    fun floorListApi(
        @FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("property/addFloor")
    fun addNewfloorApi(
        @FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("property/updateFloor")
    fun updatefloorApi(
        @FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("property/removeFloor")
    fun removefloorApi(
        @FieldMap params: HashMap<String, String>): Call<Any>

    @FormUrlEncoded
    @POST("property/roomsList")
    fun roomListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>


    @FormUrlEncoded
    @POST("property/propertySummery")
    fun propertyTotalListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("staff/getStaffRole")
    fun getStaffRoleApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>
    @FormUrlEncoded
    @POST("staff/getStaffRoleWithPermissions")
    fun getStaffRoles(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>
    @FormUrlEncoded
    @POST("staff/deleteStaffMember")
    fun deleteSTaffListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>
    /**
     * Staff add and edit share one path. The same call both creates and updates, based on what the
     * map carries.
     */
    @Multipart
    @POST("staff/addEditStaffMember")
    fun addEditStaffMemberApi(
        @Part file: MultipartBody.Part,
        @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>

    /**
     * Use this variant when there is no photo, because the image variant's part parameter cannot
     * take null.
     */
    @Multipart
    @POST("staff/addEditStaffMember")
    fun addEditStaffMemberWithoutImageApi(
        @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>

    @FormUrlEncoded
    @POST("staff/staffMembersList")
    fun getAllStaffApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("notifications/getUnreadNotificationCount")
    fun getNotificationUnreadCountApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("notifications/notificationsList")
    fun getNotificationListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("notifications/getNotificationDetail")
    fun getNotificationDetailApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    /**
     * The owner, student and staff dashboards use three separate paths with the same form-encoded
     * request shape.
     */
    @FormUrlEncoded
    @POST("dashboard/getOwnerDashboard")
    fun ownerDashBoardApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("dashboard/getStudentDashboard")
    fun studentDashBoardApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("dashboard/getStaffDashboard")
    fun staffDashBoardApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    /**
     * Same pattern as staff and complaints: a receipt or file part first, then the map's fields.
     */
    @Multipart
    @POST("expenses/addEditExpenses")
    fun addUpdateExpenseApi(
        @Part file: MultipartBody.Part,
        @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>

    @Multipart
    @POST("expenses/addEditExpenses")
    fun addWithOutUpdateExpenseApi(
        @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>

    @FormUrlEncoded
    @POST("expenses/getExpenses")
    fun getExpenses(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("expenses/getExpenceDetail")
    fun expenseDetail(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("expenses/markAsPaid")
    fun markAsPaid(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("expenses/deleteExpenses")
    fun deleteExpense(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("expenses/getExpenseSummary")
    fun getExpensesSummary(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>


    @FormUrlEncoded
    @POST("fees/listofHostelStudents")
    fun getHostelFriendApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/getFeesSummary")
    fun getFeesSummary(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/getFeesTransactions")
    fun getFeeslist(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("outpass/getOutPasses")
    fun getOutPassListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    /**
     * Map-only update of the owner or staff profile. The overload below adds a single file part to
     * the same path.
     */
    @Multipart
    @POST("user/updateOwnerOrStaffProfile")
    fun addOwnerProfileApi(
        @PartMap map: LinkedHashMap<String, RequestBody?>
    ): Call<Any>

    @FormUrlEncoded
    @POST("user/getOwnerOrStaffProfile")
    fun getOwnerProfile(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @Multipart
    @POST("user/updateOwnerOrStaffProfile")
    fun addOwnerProfileApi(@Part file: MultipartBody.Part,
                           @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>
    @Multipart
    @POST("user/updateStudentProfile")
    fun addStudentProfileApi(@Part file: MultipartBody.Part,
                             @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>
    /**
     * This is the third addStudentProfileApi overload. Two file parts precede the map, in argument
     * order. Kotlin resolves one, two or three arguments to the map-only, one-file or two-file
     * variant, and all three post to user/updateStudentProfile.
     */
    @Multipart
    @POST("user/updateStudentProfile")
    fun addStudentProfileApi(
        @Part file: MultipartBody.Part, @Part permitfile: MultipartBody.Part,
        @PartMap map: LinkedHashMap<String, RequestBody?>): Call<Any>
    @FormUrlEncoded
    @POST("user/getStudentProfile")
    fun getStudentProfile(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("user/getLogout")
    fun logoutApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("outpass/getOutpassReasonList")
    fun OutPassTypeListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("outpass/addEditOutpass")
    fun addOutPassApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    /**
     * This posts to the same outpass/deleteOutpass path as deleteOutPassApi, so the two send
     * identical requests for the same map.
     */
    @FormUrlEncoded
    @POST("outpass/deleteOutpass")
    fun deleteOutPassListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("settings/checkAppVersion")
    fun checkVersion(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/complaintTypeList")
    fun complainTypeListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/complaintStatusList")
    fun complainStatusListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/complaintList")
    fun complainListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/getComplaintDetail")
    fun getComplaintDetailApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("myfriends/getChatHistory")
    fun getConversionListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("myfriends/getMyFriends")
    fun getFriendListApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>
    /**
     * The complaint add-or-edit path pairs this with-file variant and the map-only one below. The
     * choice depends only on whether an attachment part exists.
     */
    @Multipart
    @POST("complaint/addEditComplaint")
    fun addUpdatecomplaintListApi(
        @Part file: MultipartBody.Part,
        @PartMap map: LinkedHashMap<String, RequestBody?>
    ): Call<Any>
    @Multipart
    @POST("complaint/addEditComplaint")
    fun addWithOutUpdatecomplaintListApi(
        @PartMap map: LinkedHashMap<String, RequestBody?>
    ): Call<Any>

    @FormUrlEncoded
    @POST("myfriends/sendMessage")
    fun sendChatApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("myfriends/deleteMessage")
    fun deleteChatMessage(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>
    /**
     * Bed and room operations are separate paths. addRoomWithBedApi creates a room with its beds
     * in one request, while addBedApi and deleteBedApi act on single beds.
     */
    @FormUrlEncoded
    @POST("property/addBed")
    fun addBedApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>
    @FormUrlEncoded
    @POST("property/deleteBed")
    fun deleteBedApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("property/addRoomWithBed")
    fun addRoomWithBedApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("property/getRooms")
    fun getRoomWithBedApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("property/deleteRoom")
    fun deleteRoomWithBedApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/getTransactionDetails")
    fun getFeesDetaillist(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/assignComplaint")
    fun assignComplaint(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/resolveComplaint")
    fun resolveComplaint(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/reopenComplaint")
    fun reOpenComplaint(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("complaint/deleteComplaint")
    fun deleteComplaintApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/studentFeeSummary")
    fun studentFeeSummary(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("property/getFeesDetails")
    fun getFeesDetails(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/payFees")
    fun payFeesApi(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("property/updateFeesConfig")
    fun updateFeesDetails(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/sendPendingFeesAlert")
    fun sendPendingFeesAlert(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/removeFromHostel")
    fun removeStudentFromHostelApi(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/selectHostelByGuestStudent")
    fun selectHostelByGuestStudent(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/payFeesWithGatewayResponse")
    fun payFeesWithGateway(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @POST("cftoken/order")
    fun cfTokenApi(
        @Body requestBody: RequestBody,
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/getHostelList")
    fun getHostelList(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/allocateBed")
    fun allocateBedToStudent(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/reallocateBed")
    fun reAllocateBedToStudent(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/getTermsTypes")
    fun getTermsTypes(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @FormUrlEncoded
    @POST("student/updateProfileByOwner")
    fun updateStudentApi(
        @FieldMap params: HashMap<String, String>
        ,
    ): Call<Any>

    @FormUrlEncoded
    @POST("reports/getExpenseReport")
    fun getExpenseReport(
        @FieldMap params: HashMap<String, String>,
    ): Call<Any>

    @FormUrlEncoded
    @POST("reports/getFeesReport")
    fun getFeesReport(
        @FieldMap params: HashMap<String, String>,
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/getSingleMonthFees")
    fun getSingleMonthFees(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("fees/getSingleMonthFeesByRoom")
    fun getSingleMonthFeesByRoom(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("subscription/getSubscriptions")
    fun getSubscriptions(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("subscription/getSubscriptionsHistory")
    fun getSubscriptionsHistory(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("subscription/postDetailsBeforeSubscribe")
    fun postDetailsBeforeSubscribe(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("subscription/subscriptionPurchased")
    fun subscriptionPurchased(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    /**
     * Single-question and multi-question polls have separate add and list paths with the same
     * form-encoded shape.
     */
    @FormUrlEncoded
    @POST("polls/addPoll")
    fun addPoll(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("polls/listPollsMulti")
    fun getPollsMulti(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("polls/listPolls")
    fun getPolls(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("polls/addPollVote")
    fun addPollVote(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("polls/ratePoll")
    fun ratePoll(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("polls/deletePoll")
    fun deletePoll(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>

    @FormUrlEncoded
    @POST("polls/addPollMulti")
    fun addPollMulti(
        @FieldMap params: HashMap<String, String>
    ): Call<Any>



    /**
     * This named companion holds no state; callers write ApiInterface.create(context). Every call
     * builds a fresh OkHttpClient with its own connection pool and dispatcher, so instances share
     * no connections.
     */
    companion object Factory {
        // The return type is nullable, yet retrofit.create returns a proxy object rather than null
        // here. isLoggedIn is read once, when the client is built. An instance built before
        // sign-in keeps sending requests without the token, so a new instance is needed after
        // login.
        fun create(context: Context): ApiInterface? {
            val okHttpClientBuilder = OkHttpClient.Builder()
            // Each timeout is 180 seconds. Connect covers opening the socket, while read and write
            // apply to each individual socket operation. With no callTimeout set, the call has no
            // overall limit. For example, a response that trickles a byte every 100 seconds never
            // times out, but one that stalls for 181 seconds does.
            okHttpClientBuilder.connectTimeout(180, TimeUnit.SECONDS)
            okHttpClientBuilder.readTimeout(180, TimeUnit.SECONDS)
            okHttpClientBuilder.writeTimeout(180, TimeUnit.SECONDS)
            // The interceptor below captures this PreferenceHelper, so the built client holds a
            // reference to it for as long as the client lives.
            val preferenceHelper = PreferenceHelper(context)
            if (preferenceHelper.isLoggedIn) {
                // Logged-in requests carry the stored session token
                okHttpClientBuilder.addInterceptor(Interceptor { chain ->
                    val request = chain.request().newBuilder()
                        .addHeader("Authorization", preferenceHelper.loginToken.toString())
                        .build()
                    // The loginToken getter runs for every request passing through, not once at
                    // build time. addHeader appends rather than replaces, and no method declares
                    // @Header, so each request carries exactly one Authorization value. That value
                    // is the token's toString() text, with no scheme prefix.
                    chain.proceed(request)
                })
            }else{
                // With no stored session, the chain forwards an unchanged copy of the request.
                // Calls from this client, including userLoginApi and userVerify, leave without an
                // Authorization header.
                okHttpClientBuilder.addInterceptor(Interceptor { chain ->
                    chain.proceed(chain.request().newBuilder().build())
                })
            }

            // GsonConverterFactory.create() uses a default Gson. For a response typed Any, a JSON
            // object becomes a LinkedTreeMap, an array becomes an ArrayList and every number
            // becomes a Double, so a count of 5 reads back as 5.0. client() makes Retrofit use the
            // configured OkHttp client instead of a default one.
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .build()
            // Retrofit validates method annotations lazily, the first time each method is invoked.
            // A malformed declaration therefore fails only when that method is first called, not
            // here.
            return retrofit.create(ApiInterface::class.java)
        }
        // Every request from this client gets a JSON Content-Type header whether or not a session
        // is stored. No Authorization token is attached. The Context is used only to read the
        // login state.
        fun createCashfree(context: Context, paymentMode: String): ApiInterface? {
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.connectTimeout(180, TimeUnit.SECONDS)
            okHttpClientBuilder.readTimeout(180, TimeUnit.SECONDS)
            okHttpClientBuilder.writeTimeout(180, TimeUnit.SECONDS)
            val preferenceHelper = PreferenceHelper(context)
            if (preferenceHelper.isLoggedIn) {
                okHttpClientBuilder.addInterceptor(Interceptor { chain ->
                    val request = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .build()
                    chain.proceed(request)
                })
            }else{
                okHttpClientBuilder.addInterceptor(Interceptor { chain ->
                    val request = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .build()
                    chain.proceed(request)
                })
            }
            // The payment mode selects the Cashfree test or production endpoint
            return if (paymentMode == AppConstants.TESTING) {
                // Paths called through this instance, such as cftoken/order in cfTokenApi, resolve
                // against TEST_URL. The interface's other endpoints would resolve here too, not
                // against BASE_URL.
                val retrofit = Retrofit.Builder()
                    .baseUrl(AppConstants.TEST_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClientBuilder.build())
                    .build()
                retrofit.create(ApiInterface::class.java)
            } else {
                // Kotlin == on strings is an exact, case-sensitive equals. Any paymentMode not
                // equal to AppConstants.TESTING lands here, including one that differs only in
                // letter case, and selects PRODUCTION_URL.
                val retrofit = Retrofit.Builder()
                    .baseUrl(AppConstants.PRODUCTION_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClientBuilder.build())
                    .build()
                retrofit.create(ApiInterface::class.java)
            }
        }
    }
}
