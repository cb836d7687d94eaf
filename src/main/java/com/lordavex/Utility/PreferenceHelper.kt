/*
 * Wraps one private SharedPreferences file as typed Kotlin properties, so callers read and write
 * session, profile, device and subscription values by property access instead of by key. Every
 * setter opens an editor, puts one value and calls apply. Every getter reads with a fixed default:
 * "" for strings, 0 for ints and false for booleans, so an absent key reads as that default rather
 * than failing. Instances built from any Context in the same process share the same stored values,
 * because they open the same named file. logout empties the file and then writes back a single
 * flag.
 */
package com.lordavex.Utility

import android.content.Context
import android.content.SharedPreferences

/**
 * The Context is kept as a public property, but only the init block reads it. Reassigning it later
 * does not reopen anything, because sharedPreferences is fixed at construction.
 */
class PreferenceHelper(var context: Context) {
    /**
     * Set once in init from the file named by KEY_LORDAVEX_PREF. Every property below reads and
     * writes through this one object.
     */
    var sharedPreferences: SharedPreferences

    init {
        // MODE_PRIVATE limits the file to this app. Calling the constructor again with the same
        // name returns the cached object rather than a second copy.
        sharedPreferences = context.getSharedPreferences(KEY_LORDAVEX_PREF, Context.MODE_PRIVATE)
    }

    /**
     * Passing null to putString removes the key, so after payFromAppKey = null the getter returns
     * "" rather than null. This holds for every String property here.
     */
    var payFromAppKey: String? get() {
        return sharedPreferences.getString(KEY_PAY_FROM_APP, "")
    }

    set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PAY_FROM_APP, number)
        // apply returns before the disk write finishes and reports no failure. The new value is
        // visible to reads at once, so a getter called right after the setter already sees it.
        editor.apply()
    }

    var guardianFullName: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_GuardianFullname, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_GuardianFullname, "")
    }

    var guardianRelation: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_RelationwithGuardian, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_RelationwithGuardian, "")
    }

    var guardianMobileNumber: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_GuardianContanctno, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_GuardianContanctno, "")
    }

    var guardianEmail: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_GuardianEmail, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_GuardianEmail, "")
    }

    /**
     * Int properties read 0 when their key is absent, so a stored 0 cannot be told apart from
     * never set. The same holds for drawerNum, complaintNum, configuredId, userID, role and
     * typeId.
     */
    var notificationCount: Int set(drawCount) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_NOTIFICATION_COUNT, drawCount)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_NOTIFICATION_COUNT, 0)
    }

    var studentEmail: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_STUDENT_EMAIL, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_STUDENT_EMAIL, "")
    }

    var selectedHostel: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_SELECTED_HOSTEL, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_SELECTED_HOSTEL, "")
    }

    var studentName: String? get() {
        return sharedPreferences.getString(KEY_STUDENT_NAME, "")
    }

    set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_STUDENT_NAME, number)
        editor.apply()
    }

    var studentPhoneNumber: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_STUDENT_PHONE_NUMBER, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_STUDENT_PHONE_NUMBER, "")
    }

    var phoneNumber: String? set(number) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PHONE_NUMBER, number)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_PHONE_NUMBER, "")
    }

    var drawerNum: Int set(drawCount) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_DRAWER_NUMBER, drawCount)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_DRAWER_NUMBER, 0)
    }

    /**
     * The setter parameter shadows the property name, so userName inside this setter is the
     * incoming value, not a read of the stored one.
     */
    var userName: String? set(userName) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_USER_NAME, userName)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_USER_NAME, "")
    }

    var userLastName: String? set(userName) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_USER_LAST_NAME, userName)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_USER_LAST_NAME, "")
    }

    var complaintNum: Int set(drawCount) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_COMPLAINT_ID, drawCount)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_COMPLAINT_ID, 0)
    }

    var complaintStatus: String? set(token) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_COMPLAINT_STATUS, token)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_COMPLAINT_STATUS, "")
    }

    var userImage: String? set(token) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_USER_IMAGE, token)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_USER_IMAGE, "")
    }

    /**
     * Held under the key string "bearer_token" rather than the property name. Renaming the
     * property leaves stored data reachable, but changing the key string makes the getter return
     * "" for a token saved earlier.
     */
    var loginToken: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_LOGIN_TOKEN, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_LOGIN_TOKEN, "")
    }

    var basicData: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_BASIC_DATA, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_BASIC_DATA, "")
    }

    var isProfileField: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PROFILE_FIELD, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_PROFILE_FIELD, "")
    }

    var isRegisteredField: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_REGISTERED_FIELD, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_REGISTERED_FIELD, "")
    }

    var errorMessageForOwner: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_ERROR_MESSAGE_OWNER, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_ERROR_MESSAGE_OWNER, "")
    }

    var errorMessageForStudent: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_ERROR_MESSAGE_STUDENT, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_ERROR_MESSAGE_STUDENT, "")
    }

    var propertyId: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PROPERTY, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_PROPERTY, "")
    }

    /**
     * The setter calls putInt, so this key must never be written with another type elsewhere.
     * Otherwise getInt throws ClassCastException on the next read.
     */
    var configuredId: Int set(value) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_IS_CONFIGURED, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_IS_CONFIGURED, 0)
    }

    var primaryHostelKey: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_IS_PRIMARY_PROPERTY, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_IS_PRIMARY_PROPERTY, "")
    }

    var propertyName: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PROPERTY_NAME, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_PROPERTY_NAME, "")
    }

    /**
     * This is the only value logout writes back after clearing the file.
     */
    var ownerDrawerShowCaseScrollFlag: Boolean set(value) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(KEY_DRAWER_SHOWCASE_SCROLL, value)
        editor.apply()
    }

    get() {
        // This never carries null, because getBoolean yields false when the key is
        // absent.
        return sharedPreferences.getBoolean(KEY_DRAWER_SHOWCASE_SCROLL, false)
    }

    /**
     * Both Boolean flags read false until first written. logout resets them to false, because it
     * does not restore them.
     */
    var isWelcomeIn: Boolean get() {
        return sharedPreferences.getBoolean(KEY_IS_WELOCOME, false)
    }

    set(flag) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(KEY_IS_WELOCOME, flag)
        editor.apply()
    }

    /**
     * Unlike ownerDrawerShowCaseScrollFlag, this flag is not restored by logout, so it reads false
     * after that call.
     */
    var isLoggedIn: Boolean get() {
        return sharedPreferences.getBoolean(KEY_IS_LOGIN, false)
    }

    set(flag) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(KEY_IS_LOGIN, flag)
        editor.apply()
    }

    // Clears all stored values but keeps the owner drawer showcase flag
    fun logout() {
        // This read must come before clear. After the wipe the getter would see no key and return
        // false, losing a stored true.
        val flag = ownerDrawerShowCaseScrollFlag
        val editor = sharedPreferences.edit()
        editor.clear()
        // apply empties the in-memory map before returning, so the separate write below lands
        // after the wipe and is not erased by it.
        editor.apply()
        if (flag != null) {
            // For example, with the flag true before logout, the file ends holding only
            // key_owner_drawer_scroll = true. With it false, that key is written as false rather
            // than left absent.
            ownerDrawerShowCaseScrollFlag = flag
        }
    }

    /**
     * Device token, ID and model are cleared by logout like every other value except the drawer
     * flag, so they read "" until set again.
     */
    var deviceToken: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_DEVICE_TOKEN, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_DEVICE_TOKEN, "")
    }

    var deviceID: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_DEVICE_ID, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_DEVICE_ID, "")
    }

    var deviceModel: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_DEVICE_MODEL, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_DEVICE_MODEL, "")
    }

    var verifiedData: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_VERIFIED_DATA, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_VERIFIED_DATA, "")
    }

    /**
     * Reads 0 when no user has been stored, including right after logout.
     */
    var userID: Int set(value) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_ID, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_USER_ID, 0)
    }

    /**
     * Each subscription state is an Int under its own key, written only as whatever the caller
     * passes. Each reads 0 when unset, and all are wiped by logout.
     */
    var userIsSubscribed: Int set(value) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_IS_SUBSCRIBE, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_USER_IS_SUBSCRIBE, 0)
    }

    var isSubscribeExpireWarning: Int get() {
        return sharedPreferences.getInt(KEY_USER_IS_SUBSCRIBE_WARNING, 0)
    }

    set(value) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_IS_SUBSCRIBE_WARNING, value)
        editor.apply()
    }

    /**
     * Stored as a String, not an Int. A caller parsing it must handle the "" default, which
     * toInt() rejects with NumberFormatException.
     */
    var remainingDays: String? set(value) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_REMAIN_DAYS, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getString(KEY_REMAIN_DAYS, "")
    }

    var userSubscriptionActive: Int get() {
        return sharedPreferences.getInt(KEY_USER_IS_SUBSCRIBE_ACTIVE, 0)
    }

    set(value) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_IS_SUBSCRIBE_ACTIVE, value)
        editor.apply()
    }

    /**
     * role and typeId both read 0 when unset, so 0 must not be taken as a real stored role or type
     * unless it was written.
     */
    var role: Int set(value) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_ROLE, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_ROLE, 0)
    }

    var typeId: Int set(value) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_TYPE_ID, value)
        editor.apply()
    }

    get() {
        return sharedPreferences.getInt(KEY_TYPE_ID, 0)
    }

    /**
     * The key names are public vars. Reassigning one at runtime sends later reads and writes of
     * its property to a different entry, and values stored under the old name stay in the file but
     * are no longer read.
     */
    companion object {
        /**
         * This is the file name passed to getSharedPreferences. Changing it opens an empty file
         * and leaves every value in the old one unread.
         */
        val KEY_LORDAVEX_PREF = "myPref"
        var KEY_USER_IMAGE = "user_image"
        /**
         * Each key names one entry, and the file holds one value type per key. Reading a key with
         * getString after putInt, or the reverse, throws ClassCastException.
         */
        var KEY_LOGIN_TOKEN = "bearer_token"
        var KEY_DEVICE_TOKEN = "device_token"
        var KEY_DEVICE_ID = "device_id"
        var KEY_DEVICE_MODEL = "device_model"
        var KEY_REMAIN_DAYS = "remain_days"
        var KEY_IS_LOGIN = "isLoggedIn"
        var KEY_IS_WELOCOME = "isWelcomeIn"
        var KEY_BASIC_DATA = "basic_data"
        var KEY_COMPLAINT_ID = "complaintId"
        var KEY_COMPLAINT_STATUS = "complaintStatus"
        var KEY_DRAWER_NUMBER = "drawer_number"
        var KEY_NOTIFICATION_COUNT = "notification_count"
        var KEY_USER_NAME = "user_name"
        var KEY_USER_LAST_NAME = "user_last_name"
        var KEY_PHONE_NUMBER = "user_phone_number"
        var KEY_STUDENT_NAME = "student_name"
        var KEY_STUDENT_EMAIL = "student_email"
        var KEY_GuardianFullname = "GuardianFullname"
        var KEY_RelationwithGuardian = "RelationwithGuardian"
        var KEY_GuardianContanctno = "GuardianContanctno"
        var KEY_GuardianEmail = "GuardianEmail"
        var KEY_STUDENT_PHONE_NUMBER = "student_number"
        var KEY_IS_CONFIGURED = "isFeesConfigured"
        var KEY_IS_PRIMARY_PROPERTY = "isPrimaryProperty"
        var KEY_PAY_FROM_APP = "payFromApp"
        var KEY_SELECTED_HOSTEL = "key_selected_hostel"
        var KEY_VERIFIED_DATA = "key_verified_data"
        var KEY_ROLE = "key_role"
        var KEY_TYPE_ID = "key_type_id"
        var KEY_USER_ID = "key_user_id"
        var KEY_USER_IS_SUBSCRIBE = "isSubscribed"
        var KEY_USER_IS_SUBSCRIBE_WARNING = "isSubscribedWarning"
        var KEY_USER_IS_SUBSCRIBE_ACTIVE = "isSubscriptionActive"
        var KEY_PROFILE_FIELD = "key_field_profile"
        var KEY_REGISTERED_FIELD = "key_register_profile"
        var KEY_ERROR_MESSAGE_OWNER = "key_error_message_owner"
        var KEY_ERROR_MESSAGE_STUDENT = "key_error_message_student"
        var KEY_PROPERTY = "key_property"
        var KEY_PROPERTY_NAME = "key_property_name"
        /**
         * logout reads and rewrites this key around the clear, so changing it also changes which
         * entry survives logout.
         */
        var KEY_DRAWER_SHOWCASE_SCROLL = "key_owner_drawer_scroll"
    }
}
