/*
 * Gathers the string keys, numeric codes and server addresses shared by activities, adapters and
 * network calls, so that the screen writing a request field or intent extra and the code reading
 * it agree on the exact text. The URL values are computed properties that look up system
 * properties each time they are read; everything else is a compile-time constant. Screens such as
 * RoomAllotActivity put these keys into request maps sent through ApiInterface, compare response
 * codes with successCode, and exchange extras under the same keys when one activity starts another
 * for a result. Two nested objects hold the extras of screens opened from a notification and the
 * tags of dialog buttons.
 */
package com.lordavex.Utility

import android.os.Environment

/**
 * App-wide keys and codes. Request fields and intent extras are plain strings, so a field name
 * and an extra key can share one constant. Role, status and request codes are Int; codes that
 * are compared with text from the server are kept as String.
 */
object AppConstants {

    /*** Server and payment gateway settings */
    // BASE_URL is read on every use, so the "lordavex.base_url" system property can point the app
    // at another server. It must end with "/".
    val BASE_URL: String
        get() = System.getProperty("lordavex.base_url", "http://localhost:8080/")
    // Payment-gateway token API base ("cftoken/order" is resolved against it).
    val TEST_URL: String
        get() = System.getProperty("lordavex.gateway_url", BASE_URL + "gateway/")
    val PRODUCTION_URL: String
        get() = System.getProperty("lordavex.gateway_url", BASE_URL + "gateway/")
    val TERMS_CONDTITION_URL: String
        get() = BASE_URL + "terms"
    const val TESTING = "TEST"
    const val PRODUCTION = "PROD"
    const val CLIENT_ID = "LORDAVEX_APP_ID"
    const val CURRENCY = "INR"
    /**
     * CURRENCY is the text code and this is the sign shown beside amounts; the two are separate
     * values and change independently.
     */
    const val CURRENCRY_SYMBOL = "₹"

    /*** Local image files */
    // A full path under the external storage root. Utility.saveImage appends it to that root
    // again, which still gives a writable folder there.
    val IMAGE_DIRECTORY: String
        get() = Environment.getExternalStorageDirectory().toString() + "/Lordavex"
    const val IMAGE_NAME = "IMG_"

    /*** Response codes */
    const val successCode = 200
    // Success, but the hostel fees are not configured yet
    const val successCodeForFee = 201
    /**
     * These are kept as String so they can be compared with status text, unlike successCode, which
     * is compared with the numeric code field of a parsed response.
     */
    const val SUCCESS = "Success"
    const val ERROR = "Error"

    /*** Roles */
    const val STUDENT = 1
    /**
     * Role ids are Int. Compare them with Int fields, because a String such as "2" never equals
     * the Int 2 in Kotlin.
     */
    const val OWNER = 2
    const val STAFF = 3

    /*** Complaint status */
    const val open = 1
    /**
     * Complaint status ids are Int. reOpened is its own code (4) and does not share a value with
     * open (1).
     */
    const val assigned = 2
    const val resolved = 3
    const val reOpened = 4

    /*** Outpass status (status_id as text) */
    const val OUTPASS_UNDER_REVIEW = "1"
    /**
     * Outpass status_id arrives as text, so a check must use these String values; comparing that
     * text with the Int 2 would never match.
     */
    const val OUTPASS_APPROVED = "2"
    const val OUTPASS_REJECTED = "3"
    const val OUTPASS_EXPIRED = "4"
    const val OUTPASS_CHECK_OUT = "5"
    const val OUTPASS_CHECK_IN = "6"

    /*** Expense status */
    const val paid = 1
    /**
     * Here unPaid is 0 and paid is 1, so in this group the value zero is a real state, not an
     * unset one.
     */
    const val unPaid = 0

    /*** Bed status */
    const val IS_OCCUPIED = 1
    /**
     * RoomAllotActivity converts a bed's is_occupied text with toInt() and compares it with
     * IS_OCCUPIED. For example, "0" gives 0, which is not 1, so the bed counts as free. Text that
     * is not a number makes toInt() throw.
     */
    const val NOT_OCCUPIED = 0

    /*** Payment */
    const val PAYMENT_CASH = 1
    /**
     * CASH and ONLINE are text values, separate from the numeric PAYMENT_CASH.
     */
    const val CASH = "Cash"
    const val ONLINE = "Online"

    /*** Notification types (notification_type as text) */
    const val NOTIFICATION_TYPE_GENRAL = "1"
    const val NOTIFICATION_TYPE_POLL = "2"
    const val NOTIFICATION_TYPE_OUTPASS = "3"
    const val NOTIFICATION_TYPE_COMPLAINT = "4"
    // Chat messages arrive Base64 encoded
    const val NOTIFICATION_TYPE_CHAT = "5"
    /**
     * Types 6 to 9 continue the same series and are compared as text, like the ones above.
     */
    const val NOTIFICATION_TYPE_EXPENSE = "6"
    const val NOTIFICATION_TYPE_FEES = "7"
    const val NOTIFICATION_TYPE_SUBSCRIPTION = "8"
    const val NOTIFICATION_TYPE_HOSTEL = "9"

    /*** Staff permissions */
    const val PERMISSION_POLLS = "polls"
    const val PERMISSION_OUTPASS = "outpass"
    const val PERMISSION_COMPLAINTS = "complaints"
    const val PERMISSION_ADD_POLL = "add_poll"

    /*** Profile values */
    const val MALE = 1
    /**
     * MALE and FEMALE are Int, while male holds the same value 1 as the text "1". Use whichever
     * form matches the type of the field being compared.
     */
    const val FEMALE = 2
    const val male = "1"
    /**
     * job is the text form of JOB_STATUS, in the same way as male above.
     */
    const val JOB_STATUS = 1
    const val STUDENT_STATUS = 2
    const val job = "1"
    // Stored profile flag: "0" not filled, "1" filled
    const val isProfileField = "0"
    const val profileField = "1"
    // Name of the complaint type whose title is typed by the student
    const val OTHERS = "Others"

    /*** Extra values */
    const val AMOUNT_SET = "1"
    const val FROMFEES = "fromfees"
    const val FROMEXPENSE = "fromexpense"
    const val NOTIFICATION = "notification"

    /*** Poll groups */
    const val ACTIVE_POLL = "active_poll"
    const val RECENTLY_ENDED_POLL = "recently_ended_poll"
    const val ENDED_POLL = "ended_poll"
    const val DASHBOARD_POLL = "dashboard_poll"

    /*** Request codes */
    const val REQ_CODE_CAMERA = 1001
    /**
     * The two request codes differ from each other so that one onActivityResult can tell a camera
     * result from a gallery result.
     */
    const val REQ_CODE_GALLERY = 1002

    /*** Item click tags */
    const val ADD = "add"
    /**
     * A tag goes with an item click so that a single listener can branch on the action tapped.
     */
    const val EDIT = "edit"
    const val DELETE = "delete"
    const val CANCEL = "cancel"
    const val MARK_PAID = "mark_paid"
    const val CALL_STUDENT = "call_student"
    const val CHANGE_HOSTEL = "change_hostel"
    const val ALL_FRIEND = "all_friend"
    const val IS_FROM_POLL = "is_from_poll"
    const val IS_FROM_RATING = "is_from_rating"
    const val PAY_FROM_APP = "pay_from_app"
    // DashboardListAdapter also sends this tag as the literal "HostelList"
    const val HOSTEL_LIST = "HostelList"

    /*** Broadcast actions */
    const val ACTION_DASHBOARD = "action_dashboard"
    /**
     * Broadcasts are matched on the exact action text, so the sender and every receiver must use
     * the same constant.
     */
    const val ACTION_PROFILE_DASHBOARD = "action_profile_dashboard"
    const val ACTION_CHANGE_HOSTEL_NAME = "action_change_hostel_name"
    const val ACTION_COMPLAINT_LIST = "action_complaint_list"
    const val ACTION_MANAGE_COMPLAINT = "action_manage_complaint"
    const val ACTION_EXPENSE_LIST = "action_expense_list"
    const val ACTION_FEES = "action_fees"
    const val ACTION_HOSTEl_LIST = "action_hostel_list"
    const val ACTION_OUTPASS_LIST = "action_outpass_list"
    const val ACTION_OUTPASS_SCANNER = "action_outpass_scanner"
    const val ACTION_OUTPASS_UPDATE_BY_OWNER = "action_outpass_update_by_owner"
    const val ACTION_REALLOCATE_BED = "action_reallocate_bed"
    const val ACTION_STAFF_LIST = "action_staff_list"

    /*** Showcase ids */
    const val SHOWCASE_OWNER_DRAWER = "showcase_owner_drawer"
    /**
     * Each id is distinct per role and per screen, so a hint on one screen is never confused with
     * a hint on another.
     */
    const val SHOWCASE_OWNER_ADD_EXPENSES = "showcase_owner_add_expenses"
    const val SHOWCASE_OWNER_ADD_FLOOR = "showcase_owner_add_floor"
    const val SHOWCASE_OWNER_ADD_POLLS = "showcase_owner_add_polls"
    const val SHOWCASE_OWNER_ADD_ROOM = "showcase_owner_add_room"
    const val SHOWCASE_OWNER_ADD_STUDENT = "showcase_owner_add_student"
    const val SHOWCASE_STAFF_DRAWER = "showcase_staff_drawer"
    const val SHOWCASE_STAFF_ADD_EXPENSES = "showcase_staff_add_expenses"
    const val SHOWCASE_STAFF_ADD_POLLS = "showcase_staff_add_polls"
    const val SHOWCASE_STUDENT_DRAWER = "showcase_student_drawer"
    const val SHOWCASE_STUDENT_COMPLAINT = "showcase_student_complaint"
    const val SHOWCASE_STUDENT_ADD_COMPLAINT = "showcase_student_add_complaint"
    const val SHOWCASE_STUDENT_OUTPASS = "showcase_student_outpass"
    const val SHOWCASE_STUDENT_ADD_OUTPASS = "showcase_student_add_outpass"

    /*** Intent extra keys */
    const val dashboard = "dashboard"
    /**
     * Dashboard is an alias of dashboard, so both names give the key "dashboard".
     * GoToScreen.DASHBOARD holds the same text.
     */
    const val Dashboard = dashboard
    const val EDIT_POSITION = "edit_position"
    const val ALLANDPENDINGSTUDENTS = "allandpendingstudents"
    /**
     * RoomAllotActivity returns "110" after student/allocateBed and "111" after
     * student/reallocateBed. It returns "112" when a free bed is only picked, for a student who
     * does not exist yet.
     */
    const val ALLOCATES_SUCCESS = "allocates_success"
    const val BED_NAME = "bed_name"
    const val COMPLAINT_LIST = "complaint_list"
    const val DEALLOCATE_STUDENT = "deallocate_student"
    const val EXPENSE_LIST = "expense_list"
    /**
     * HOSTEL_ID ("hostel_id") and HOSTELID ("hostelid") are different keys. The writer and the
     * reader must use the same one.
     */
    const val HOSTEL_ID = "hostel_id"
    const val HOSTEL_NAME = "hostel_name"
    const val ISOCCUPIED = "isoccupied"
    const val IS_FROM_PROFILE = "is_from_profile"
    const val KEY_QR_IMAGE_URL = "key_qr_image_url"
    const val MOBILEOTP = "mobileotp"
    const val MOBILE_NUMBER = "mobile_number"
    /**
     * Under this key RoomAllotActivity reads an Int with getIntExtra. If a String was put under
     * the key instead, getIntExtra returns its default of 0 rather than throwing.
     */
    const val NEW_STUDENT = "new_student"
    /**
     * RoomAllotActivity reads this as a String. Any value other than "2" only hands the picked bed
     * back and makes no server call.
     */
    const val NEW_STUDENT_BED_ALLOTE = "new_student_bed_allote"
    const val NEW_USER = "new_user"
    const val NEW_USER_DATA = "new_user_data"
    const val NOTIFICATION_ID = "notification_id"
    const val NOTIFICATION_TYPE = "notification_type"
    const val NO_OF_BED_HOSTEL = "no_of_bed_hostel"
    const val OUTPASS_ITEM = "outpass_item"
    const val OUTPASS_LIST = "outpass_list"
    const val REALLOCATE_BED_ID = "reallocate_bed_id"
    const val RELATEDID = "relatedid"
    const val REPORTDATA = "reportdata"
    const val ROOM_NAME = "room_name"
    const val STAFF_LIST = "staff_list"
    const val SUBSCRIPTION_DATA = "subscription_data"
    const val TIME_STAMP = "time_stamp"
    const val USERIMAGE = "userimage"
    const val USERNAME = "username"

    /*** Request fields (some are also extra keys) */
    const val PROPERTY_ID = "property_id"
    /**
     * PROPERTY_ID and PROPERTYID are distinct keys. The floor, room and bed requests in
     * RoomAllotActivity send "property_id".
     */
    const val PROPERTYID = "propertyid"
    const val HOSTELID = "hostelid"
    const val FLOOR_ID = "floor_id"
    /**
     * The forms without an underscore are the ones RoomAllotActivity sends to student/allocateBed
     * and student/reallocateBed. Its room-list request uses the underscored "floor_id" instead, so
     * each endpoint needs its own form.
     */
    const val FLOOR_ID_1 = "floorid"
    const val FLOOR_NAME = "floor_name"
    const val ROOM_ID = "room_id"
    const val ROOM_ID_1 = "roomid"
    const val BED_ID = "bed_id"
    const val BED_ID_1 = "bedid"
    const val NO_OF_ROOM = "no_of_room"
    const val NO_OF_BED = "no_of_bed"
    const val NO_OF_BEDS = "no_of_beds"
    /**
     * PERSON_ID serves both as an extra naming the student to open and as the request field naming
     * the student in bed calls.
     */
    const val PERSON_ID = "person_id"
    const val PERSONIDS = "personids"
    const val STUDENT_ID = "student_id"
    const val STAFF_ID = "staff_id"
    const val USER_ID = "user_id"
    const val OWNER_ID = "owner_id"
    const val FRIENDID = "friendid"
    const val CONVERSATIONID = "conversationid"
    const val MESSAGE = "message"
    const val MESSAGE_ID = "message_id"
    const val TITLE = "title"
    const val DESCRIPTION = "description"
    const val AMOUNT = "amount"
    const val EXPENSE_ID = "expense_id"
    const val attachment = "attachment"
    const val COMPLAINT_ID = "complaint_id"
    const val COMPLAINT_TYPE = "complaint_type"
    const val COMPLAINT_TITLE = "complaint_title"
    const val COMPLAINT_DESCRIPTION = "complaint_description"
    const val COMPLAINT_IMAGE = "complaint_image"
    const val COMPLAINT_IMAGE_EXISTING = "complaint_image_existing"
    const val IS_WARDON = "is_wardon"
    const val OUTPASS_ID = "outpass_id"
    const val OUTPASS_REASON_ID = "outpass_reason_id"
    const val OUTPASS_REASON_DESC = "outpass_reason_desc"
    const val OUT_DATE_TIME = "out_date_time"
    const val IN_DATE_TIME = "in_date_time"
    const val OUTPASS_IS_APPROVED = "outpass_is_approved"
    const val QR_STRING = "qr_string"
    const val POLL_ID = "poll_id"
    const val POLL_OPTION_ID = "poll_option_id"
    const val POLL_QUESTION = "poll_question"
    const val POLL_OPTIONS = "poll_options"
    const val POLL_ENDS_AT = "poll_ends_at"
    const val RATING = "rating"
    const val NOTIFICATIONID = "notificationid"
    const val TRANSACTIONID = "transactionid"
    const val PAGE_NO = "page_no"
    const val LIMIT = "limit"
    const val SEARCHSTRING = "searchstring"
    /**
     * SEARCHSTRING and SEARCH_STRING differ only by the underscore. They are separate keys, not
     * aliases.
     */
    const val SEARCH_STRING = "search_string"
    const val SEARCHHOSTEL = "searchhostel"
    const val STARTDATE = "startdate"
    const val ENDDATE = "enddate"
    /**
     * The key text is camelCase and is sent exactly as written here.
     */
    const val isPendingFeesStudentOnly = "isPendingFeesStudentOnly"

    // Login and device
    const val USERPHONE = "userphone"
    const val ISSTUDENT = "isstudent"
    const val OTP = "otp"
    const val DEVICE_ID = "device_id"
    const val DEVICE_TOKEN = "device_token"
    const val DEVICE_TYPE = "device_type"
    const val VERSION = "version"

    // Profiles (owner, staff, student)
    const val FIRST_NAME = "first_name"
    const val MIDDLE_NAME = "middle_name"
    const val LAST_NAME = "last_name"
    /**
     * These camelCase keys sit beside the snake_case FIRST_NAME, MIDDLE_NAME and LAST_NAME. The
     * two spellings are different keys.
     */
    const val firstName = "firstName"
    const val middleName = "middleName"
    const val lastName = "lastName"
    /**
     * DOB and dob hold the same text "dob", so either name produces the same key.
     */
    const val DOB = "dob"
    const val dob = "dob"
    const val EMAIL = "email"
    const val MOBILE = "mobile"
    const val ADDRESS = "address"
    const val GENDER = "gender"
    const val OCCUPATION = "occupation"
    const val OCCUPATION_TITLE = "occupation_title"
    const val OCCUPATION_ADDRESS = "occupation_address"
    /**
     * This is the camelCase pair of OCCUPATION_TITLE and OCCUPATION_ADDRESS. As with the names
     * above, the two spellings are different keys.
     */
    const val occupationTitle = "occupationTitle"
    const val occupationAddress = "occupationAddress"
    const val GUARDIAN_NAME = "guardian_name"
    const val GUARDIAN_RELATION = "guardian_relation"
    const val GUARDIAN_CONTECT_NUMBER = "guardian_contect_number"
    const val GUARDIAN_CONTECT_EMAIL = "guardian_contect_email"
    const val PROFILE_IMAGE = "profile_image"
    const val updateProfileImage = "updateProfileImage"
    const val kycAttachment = "kycAttachment"
    const val PROPERTY_NAME = "property_name"
    const val PROPERTY_ADDRESS = "property_address"
    const val HOSTEL_TYPE = "hostel_type"
    const val NEW_HOSTEL_NAME = "new_hostel_name"
    const val NEW_HOSTEL_ADDRESS = "new_hostel_address"
    const val STAFF_ROLE_TYPE = "staff_role_type"

    // Student allotment and fees
    const val START_AT = "start_at"
    /**
     * These fields go with a student's allotment. START_AT is a separate key from START_DATE,
     * which is used below for subscriptions.
     */
    const val TOTAL_AMOUNT = "total_amount"
    const val PAYMENT_MODE = "payment_mode"
    const val NO_OF_MONTH_PAID = "no_of_month_paid"
    const val TERM_ID_STAY = "term_id_stay"
    const val SECURITY_DEPOSIT = "security_deposit"
    const val FEES = "fees"
    const val FEES_CONFIG = "fees_config"
    /**
     * These are camelCase keys, sent exactly as written, unlike the snake_case fee fields above
     * them.
     */
    const val agreeIds = "agreeIds"
    const val gatewayTransactionId = "gatewayTransactionId"
    const val gatewayTransactionAmount = "gatewayTransactionAmount"

    // Subscription
    const val SUBSCRIPTION_PLAN_ID = "subscription_plan_id"
    /**
     * The current and new plan ids are separate keys from SUBSCRIPTION_PLAN_ID, so each request
     * must name the one it carries.
     */
    const val CURRENT_SUBSCRIPTION_PLAN_ID = "current_subscription_plan_id"
    const val NEW_SUBSCRIPTION_PLAN_ID = "new_subscription_plan_id"
    const val GST_AMOUNT = "gst_amount"
    const val GATEWAY_ID = "gateway_id"
    const val GATEWAY_AMOUNT = "gateway_amount"
    const val GATEWAY_RESPONSE = "gateway_response"
    /**
     * START_DATE and END_DATE are distinct from STARTDATE and ENDDATE above, which have no
     * underscore.
     */
    const val START_DATE = "start_date"
    const val END_DATE = "end_date"

    /*** Extras of a screen opened from a notification */
    object GoToScreen {
        /**
         * Code refers to these as AppConstants.GoToScreen.IS_FROM_NOTIFICATION and so on. The
         * nesting keeps them apart from outer names such as dashboard.
         */
        const val IS_FROM_NOTIFICATION = "is_from_notification"
        const val IS_FOR = "is_for"
        const val DASHBOARD = "dashboard"
    }

    /*** Tags telling dialog button clicks apart */
    object SweetAlertDialogAction {
        /**
         * Values here can match outer values: DELETE is "delete" in both places. HOSTEL_LIST here
         * is "hostel_list", while the outer HOSTEL_LIST is "HostelList", so which constant is used
         * matters.
         */
        const val LOGOUT = "logout"
        const val DELETE = "delete"
        const val DELETE_ROOM = "delete_room"
        const val DELETE_BED = "delete_bed"
        const val DEALLOCATE = "deallocate"
        const val COMPLAINT_DELETE = "complaint_delete"
        const val EXPENSES_DELETE = "expenses_delete"
        const val IS_CONFIGURED = "is_configured"
        const val ADD_UPDATE_PROFILE = "add_update_profile"
        const val ADD_UPDATE_OWNER_PROFILE = "add_update_owner_profile"
        const val SUBSCRIBE = "subscribe"
        const val HOSTELTYPE_ADD = "hosteltype_add"
        const val HOSTELTYPE_EDIT = "hosteltype_edit"
        const val HOSTEL_LIST = "hostel_list"
        const val MY_FRIEND_LIST = "my_friend_list"
        const val NOTIFICATION_HOSTEL = "notification_hostel"
        const val PAY_FEES_FIRST = "pay_fees_first"
    }
}
