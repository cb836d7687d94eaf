/*
 * Builds four EditTexts in init, each limited to one numeric character, and keeps them in order in
 * editTexts. Each box's TextWatcher moves focus forward and checks for completion, and its key
 * listener moves back on Delete. isSettingData silences the watchers while setData fills every
 * box, and setData then runs the completion check itself. setCallBack must be called before input,
 * otherwise completion reaches no one.
 */
package com.lordavex.classes

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Four one-digit boxes for the OTP, built in code. Typing a digit moves to the next box, Delete
 * in an empty box moves back. When all four boxes hold a digit, PinCodeCallBack.onPinCodeEntered()
 * is called.
 */
class PinCodeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface PinCodeCallBack {
        fun onPinCodeEntered()

        fun hideProgressBar(`is`: Boolean)
    }

    private val pinCount = 4
    private val editTexts = ArrayList<EditText>()
    /**
     * Stays null until setCallBack is called; checkEntered then calls nothing.
     */
    private var callBack: PinCodeCallBack? = null
    private var isSettingData = false

    /** The digits typed so far, in box order. */
    val pinCodeText: String?
        get() {
            // Empty boxes add nothing, so boxes holding "1", "", "3" and "4" give "134", of length
            // 3.
            val builder = StringBuilder()
            for (editText in editTexts) {
                builder.append(editText.text.toString())
            }
            return builder.toString()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Each box is 48dp wide with 6dp on both sides, converted to pixels for this screen.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
        for (i in 0 until pinCount) {
            val editText = EditText(context)
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            editText.gravity = Gravity.CENTER
            editText.setSingleLine()
            val params = LayoutParams(size, LayoutParams.WRAP_CONTENT)
            params.setMargins(margin, 0, margin, 0)
            addView(editText, params)
            editTexts.add(editText)
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Skipped during setData, so filling four boxes neither moves focus four times
                    // nor calls the callback more than once.
                    if (isSettingData) return
                    // Moves on only when this box now holds a character and is not the last one.
                    if (s != null && s.length == 1 && i < pinCount - 1) {
                        editTexts[i + 1].requestFocus()
                    }
                    // Runs after every edit, deletions included, so the callback can fire again
                    // after a box is changed and refilled.
                    checkEntered()
                }
            })
            // Delete on an empty box clears the previous box and focuses it; returning true
            // consumes the key, and false leaves normal deletion in place.
            editText.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN &&
                    editText.text.isEmpty() && i > 0
                ) {
                    editTexts[i - 1].setText("")
                    editTexts[i - 1].requestFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun checkEntered() {
        // Each box holds at most one character, so a length of four means every box is filled.
        if (pinCodeText!!.length == pinCount) {
            callBack?.onPinCodeEntered()
        }
    }

    fun setCallBack(callBack: PinCodeCallBack) {
        this.callBack = callBack
    }

    /** Puts one character of data in each box ("" clears them all). */
    fun setData(data: String) {
        isSettingData = true
        for (i in 0 until pinCount) {
            // Characters beyond the fourth are ignored, and shorter data leaves the later boxes
            // blank.
            editTexts[i].setText(if (i < data.length) data.substring(i, i + 1) else "")
        }
        isSettingData = false
        // Focuses the first empty box, or the last box: data "12" focuses the third box, "" the
        // first and "1234" the fourth.
        val last = Math.min(data.length, pinCount - 1)
        editTexts[last].requestFocus()
        editTexts[last].setSelection(editTexts[last].text.length)
        checkEntered()
    }
}
