package com.lordavex.Utility

import android.content.Context
import android.content.SharedPreferences

/**
 * This is a wrapper over one SharedPreferences file. Each getter falls back to a fixed default
 * when its key is absent: "" for strings, 0 for ints and false for booleans. A stored 0 or ""
 * therefore reads the same as a value that was never written.
 */
class PreferenceHelper(var context: Context) {
    var sharedPreferences: SharedPreferences

    init {
        // Android returns the same SharedPreferences object for a given file name within one
        // process. So separate PreferenceHelper instances see each other's writes immediately.
        // MODE_PRIVATE limits the file to this app.
        sharedPreferences = context.getSharedPreferences(KEY_LORDAVEX_PREF, Context.MODE_PRIVATE)
    }

    fun getPayFromAppKey(): String? {
        // The "" default means callers see an empty string here after logout(), never null, unless
        // a null value reaches this key through another editor.
        return sharedPreferences.getString(KEY_PAY_FROM_APP, "")
    }

    fun setPayFromAppKey(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PAY_FROM_APP, number)
        // apply() updates memory at once but writes to disk in the background, so a value may be
        // lost if the process dies right after. Every setter here behaves the same way.
        editor.apply()
    }

    fun setGuardianFullName(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_GuardianFullname, number)
        editor.apply()
    }

    fun getGuardianFullName(): String? {
        return sharedPreferences.getString(KEY_GuardianFullname, "")
    }

    fun setGuardianRelation(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_RelationwithGuardian, number)
        editor.apply()
    }

    fun getGuardianRelation(): String? {
        return sharedPreferences.getString(KEY_RelationwithGuardian, "")
    }

    fun setGuardianMobileNumber(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_GuardianContanctno, number)
        editor.apply()
    }

    fun getGuardianMobileNumber(): String? {
        return sharedPreferences.getString(KEY_GuardianContanctno, "")
    }

    fun setGuardianEmail(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_GuardianEmail, number)
        editor.apply()
    }

    fun getGuardianEmail(): String? {
        return sharedPreferences.getString(KEY_GuardianEmail, "")
    }

    fun setNotificationCount(drawCount: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_NOTIFICATION_COUNT, drawCount)
        editor.apply()
    }

    fun getNotificationCount(): Int? {
        // getInt, getString and getBoolean throw ClassCastException if the key already holds
        // another type. Each key must keep one type across all setters and across data left by
        // earlier installs.
        return sharedPreferences.getInt(KEY_NOTIFICATION_COUNT, 0)
    }

    fun setStudentEmail(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_STUDENT_EMAIL, number)
        editor.apply()
    }

    fun getStudentEmail(): String? {
        return sharedPreferences.getString(KEY_STUDENT_EMAIL, "")
    }

    fun setSelectedHostel(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_SELECTED_HOSTEL, number)
        editor.apply()
    }

    fun getSelectedHostel(): String? {
        return sharedPreferences.getString(KEY_SELECTED_HOSTEL, "")
    }

    fun getStudentName(): String? {
        return sharedPreferences.getString(KEY_STUDENT_NAME, "")
    }

    fun setStudentName(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_STUDENT_NAME, number)
        editor.apply()
    }

    fun setStudentPhoneNumber(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_STUDENT_PHONE_NUMBER, number)
        editor.apply()
    }

    fun getStudentPhoneNumber(): String? {
        return sharedPreferences.getString(KEY_STUDENT_PHONE_NUMBER, "")
    }

    fun setPhoneNumber(number: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PHONE_NUMBER, number)
        editor.apply()
    }

    fun getPhoneNumber(): String? {
        return sharedPreferences.getString(KEY_PHONE_NUMBER, "")
    }

    fun setDrawerNum(drawCount: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_DRAWER_NUMBER, drawCount)
        editor.apply()
    }

    fun getDrawerNum(): Int? {
        return sharedPreferences.getInt(KEY_DRAWER_NUMBER, 0)
    }

    fun setUserName(userName: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_USER_NAME, userName)
        editor.apply()
    }

    fun getUserName(): String? {
        return sharedPreferences.getString(KEY_USER_NAME, "")
    }

    fun setUserLastName(userName: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_USER_LAST_NAME, userName)
        editor.apply()
    }

    fun getUserLastName(): String? {
        return sharedPreferences.getString(KEY_USER_LAST_NAME, "")
    }

    fun setComplaintNum(drawCount: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_COMPLAINT_ID, drawCount)
        editor.apply()
    }

    fun getComplaintNum(): Int? {
        return sharedPreferences.getInt(KEY_COMPLAINT_ID, 0)
    }

    fun setComplaintStatus(token: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_COMPLAINT_STATUS, token)
        editor.apply()
    }

    fun getComplaintStatus(): String? {
        return sharedPreferences.getString(KEY_COMPLAINT_STATUS, "")
    }

    fun setUserImage(token: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_USER_IMAGE, token)
        editor.apply()
    }

    fun getUserImage(): String? {
        return sharedPreferences.getString(KEY_USER_IMAGE, "")
    }

    fun setLoginToken(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_LOGIN_TOKEN, value)
        editor.apply()
    }

    fun getLoginToken(): String? {
        return sharedPreferences.getString(KEY_LOGIN_TOKEN, "")
    }

    fun setBasicData(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_BASIC_DATA, value)
        editor.apply()
    }

    fun getBasicData(): String? {
        return sharedPreferences.getString(KEY_BASIC_DATA, "")
    }

    fun setIsProfileField(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PROFILE_FIELD, value)
        editor.apply()
    }

    fun setIsRegisteredField(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_REGISTERED_FIELD, value)
        editor.apply()
    }

    fun getIsProfileField(): String? {
        return sharedPreferences.getString(KEY_PROFILE_FIELD, "")
    }

    fun getIsRegisteredField(): String? {
        return sharedPreferences.getString(KEY_REGISTERED_FIELD, "")
    }

    fun setErrorMessageForOwner(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_ERROR_MESSAGE_OWNER, value)
        editor.apply()
    }

    fun getErrorMessageForOwner(): String? {
        return sharedPreferences.getString(KEY_ERROR_MESSAGE_OWNER, "")
    }

    fun setErrorMessageForStudent(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_ERROR_MESSAGE_STUDENT, value)
        editor.apply()
    }

    fun getErrorMessageForStudent(): String? {
        return sharedPreferences.getString(KEY_ERROR_MESSAGE_STUDENT, "")
    }

    fun setPropertyId(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PROPERTY, value)
        editor.apply()
    }

    fun getPropertyId(): String? {
        return sharedPreferences.getString(KEY_PROPERTY, "")
    }

    fun setConfiguredId(value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_IS_CONFIGURED, value)
        editor.apply()
    }

    fun getConfiguredId(): Int? {
        // This is stored under "isFeesConfigured". Reading 0 cannot tell an unset value from a
        // stored 0.
        return sharedPreferences.getInt(KEY_IS_CONFIGURED, 0)
    }

    fun setPrimaryHostelKey(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_IS_PRIMARY_PROPERTY, value)
        editor.apply()
    }

    fun getPrimaryHostelKey(): String? {
        return sharedPreferences.getString(KEY_IS_PRIMARY_PROPERTY, "")
    }

    fun setPropertyName(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_PROPERTY_NAME, value)
        editor.apply()
    }

    fun getPropertyName(): String? {
        return sharedPreferences.getString(KEY_PROPERTY_NAME, "")
    }

    fun setOwnerDrawerShowCaseScrollFlag(value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(KEY_DRAWER_SHOWCASE_SCROLL, value)
        editor.apply()
    }

    fun getOwnerDrawerShowCaseScrollFlag(): Boolean? {
        // The Boolean? return never carries null, because getBoolean yields false when the key is
        // absent.
        return sharedPreferences.getBoolean(KEY_DRAWER_SHOWCASE_SCROLL, false)
    }

    fun isWelcomeIn(): Boolean {
        return sharedPreferences.getBoolean(KEY_IS_WELOCOME, false)
    }

    fun setIsWelcomeIn(flag: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(KEY_IS_WELOCOME, flag)
        editor.apply()
    }

    fun isLoggedIn(): Boolean {
        // This reads only the stored flag. It returns false after logout() because clear() removed
        // the key.
        return sharedPreferences.getBoolean(KEY_IS_LOGIN, false)
    }

    fun setIsLoggedIn(flag: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(KEY_IS_LOGIN, flag)
        editor.apply()
    }

    // Clears all stored values but keeps the owner drawer showcase flag
    fun logout() {
        // Read this before clearing. After clear() the getter would only return its false default,
        // and the saved flag would be lost.
        val flag = getOwnerDrawerShowCaseScrollFlag()
        val editor = sharedPreferences.edit()
        // clear() removes every key in the file, including the login token, device token, device
        // ID and device model, not just the profile data.
        editor.clear()
        editor.apply()
        // getBoolean never returns null, so this check always passes and the flag is always
        // written back. If it had never been set, it is written as false. The restore is a second
        // edit, and it lands after the clear because apply() updates the in-memory map at once.
        if (flag != null) {
            setOwnerDrawerShowCaseScrollFlag(flag)
        }
    }

    fun setDeviceToken(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_DEVICE_TOKEN, value)
        editor.apply()
    }

    fun getDeviceToken(): String? {
        return sharedPreferences.getString(KEY_DEVICE_TOKEN, "")
    }

    fun setDeviceID(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_DEVICE_ID, value)
        editor.apply()
    }

    fun getDeviceID(): String? {
        return sharedPreferences.getString(KEY_DEVICE_ID, "")
    }

    fun setDeviceModel(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_DEVICE_MODEL, value)
        editor.apply()
    }

    fun getDeviceModel(): String? {
        return sharedPreferences.getString(KEY_DEVICE_MODEL, "")
    }

    fun setVerifiedData(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_VERIFIED_DATA, value)
        editor.apply()
    }

    fun getVerifiedData(): String? {
        return sharedPreferences.getString(KEY_VERIFIED_DATA, "")
    }

    fun setUserID(value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_ID, value)
        editor.apply()
    }

    fun getUserID(): Int? {
        // An absent user ID reads as 0, the same as a stored 0, so 0 cannot mark a real user.
        return sharedPreferences.getInt(KEY_USER_ID, 0)
    }

    fun setUserIsSubscribed(value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_IS_SUBSCRIBE, value)
        editor.apply()
    }

    fun getUserIsSubscribed(): Int? {
        return sharedPreferences.getInt(KEY_USER_IS_SUBSCRIBE, 0)
    }

    fun getIsSubscribeExpireWarning(): Int? {
        return sharedPreferences.getInt(KEY_USER_IS_SUBSCRIBE_WARNING, 0)
    }

    fun setIsSubscribeExpireWarning(value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_IS_SUBSCRIBE_WARNING, value)
        editor.apply()
    }

    fun setremainingDays(value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(KEY_REMAIN_DAYS, value)
        editor.apply()
    }

    /**
     * Remaining days are stored as text, not as a number, so callers must parse the value
     * themselves. An absent key reads as "".
     */
    fun getremainingDays(): String? {
        return sharedPreferences.getString(KEY_REMAIN_DAYS, "")
    }

    fun getUserSubscriptionActive(): Int? {
        return sharedPreferences.getInt(KEY_USER_IS_SUBSCRIBE_ACTIVE, 0)
    }

    fun setUserSubscriptionActive(value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_USER_IS_SUBSCRIBE_ACTIVE, value)
        editor.apply()
    }

    fun setRole(value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_ROLE, value)
        editor.apply()
    }

    fun getRole(): Int? {
        // An absent role reads as 0, and so does the role after logout().
        return sharedPreferences.getInt(KEY_ROLE, 0)
    }

    fun setTypeId(value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_TYPE_ID, value)
        editor.apply()
    }

    fun getTypeId(): Int? {
        return sharedPreferences.getInt(KEY_TYPE_ID, 0)
    }

    /**
     * These strings are the on-disk key names, and renaming one leaves values saved earlier
     * unreachable. Most are var, so reassigning one at runtime sends reads and writes from every
     * instance to a different entry.
     */
    companion object {
        /**
         * This is the file name. Changing it starts from an empty store, and the old file stays
         * behind unused.
         */
        val KEY_LORDAVEX_PREF = "myPref"
        var KEY_USER_IMAGE = "user_image"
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
        var KEY_DRAWER_SHOWCASE_SCROLL = "key_owner_drawer_scroll"
    }
}
