/*
 * Dialog callback contract with two onLeftClick overloads, one taking a position and one taking
 * text and description, plus an argument-free onRightClick.
 */
package com.lordavex.interfaces

interface DialogListener {
    fun onLeftClick(position: Int)
    fun onLeftClick(text:String,description:String)
    fun onRightClick()
}
