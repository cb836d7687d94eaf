/*
 * Callback contract with two argument-free actions, onRetryClick and onBackClick, for its
 * implementer.
 */
package com.lordavex.interfaces

interface InternetDialogListener {
    fun onRetryClick()

    fun onBackClick();

}
