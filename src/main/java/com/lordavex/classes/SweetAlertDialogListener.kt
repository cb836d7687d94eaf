/*
 * Callback pair for positive and negative dialog buttons, keyed by action.
 */
package com.lordavex.classes

interface SweetAlertDialogListener {

    fun PositiveButtonClick(action: String)

    fun NegativeButtonClick(action: String)

}
