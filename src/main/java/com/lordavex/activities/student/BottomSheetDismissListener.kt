/*
 * Dismisses the given bottom sheet dialog whenever the view it is attached to is clicked.
 */
package com.lordavex.activities.student

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
