/*
 * Callback contract passing a checked state and the position it applies to.
 */
package com.lordavex.interfaces

interface CheckboxItemClick {
    fun onCheckedItemClick(isChecked: Boolean, position: Int)

}
