/*
 * Builds one reusable dialog from a single layout and reconfigures it for different add, rename
 * and update forms. The constructor binds every view once through setViews, so each show method
 * can then hide unused views, fill in the title, hints, text and button labels, attach click
 * handlers and display the dialog. Input leaves the dialog only through the shared DialogListener.
 * The left button reports the trimmed name, plus the trimmed description in the group and
 * complaint forms. A view hidden by one show method stays hidden for later calls on the same
 * instance, because no method makes views visible again.
 */
package com.lordavex.classes

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lordavex.R
import com.lordavex.interfaces.DialogListener

class AppDialog(context: Context, dialogListener: DialogListener) : Dialog(context) {
    /**
     * These lateinit views are bound in setViews during construction. Reading one before then
     * would throw UninitializedPropertyAccessException.
     */
    internal lateinit var tvDialogTitle: TextView
    internal lateinit var tvDialogDiscription: TextView
    internal lateinit var etName: EditText
    internal lateinit var etDescription: EditText
    internal lateinit var spSelectHostelType: Spinner
    internal lateinit var bLeft: Button
    internal lateinit var bRight: Button
    internal lateinit var dateDivider: View
    internal var context: Context
    /**
     * Receives every submission. The dialog never closes itself on a left click, so dismissing
     * after a successful submit is up to the listener.
     */
    internal lateinit var dialogListener: DialogListener

    init {
        this.context = context
        this.dialogListener = dialogListener
        // Runs during construction so every lateinit view exists before any show method touches
        // it.
        setViews()
    }

    fun setViews() {
        // The title feature must be dropped before setContentView, because Android rejects window
        // feature requests once content has been added. The layout's own tvDialogTitle takes the
        // place of the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog_box)
        // The back key can close the dialog without any listener callback.
        setCancelable(true)

        dateDivider = findViewById(R.id.dateDivider)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogDiscription = findViewById(R.id.tvDialogDiscription)
        etName = findViewById(R.id.etName)
        etDescription = findViewById(R.id.etDescription)
        spSelectHostelType = findViewById(R.id.spSelectHostelType)
        bLeft = findViewById(R.id.bLeft)
        bRight = findViewById(R.id.bRight)
    }

    fun showAddLandMarkCategoryDialog(
        etHint: String,
        bLeftText: String,
        bRightText: String,
        dialogTitle: String
    ) {
        // Hides everything except the name field and the two buttons, which leaves a single-line
        // entry form.
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        tvDialogDiscription.visibility = View.GONE
        etDescription.visibility = View.GONE
        spSelectHostelType.visibility = View.GONE
        etName.hint = etHint
        bLeft.text = bLeftText
        bRight.text = bRightText

        bLeft.setOnClickListener {
            // Whitespace at both ends is trimmed, so "  Park " arrives as "Park" and an all-blank
            // entry arrives as an empty string. The empty second argument stands in for the unused
            // description.
            dialogListener.onLeftClick(etName.text.toString().trim(), "")
        }
        // The right button closes the dialog without notifying the listener.
        bRight.setOnClickListener {
            dismiss()
        }
        show()
    }

    fun showRenameLandMarkCategoryDialog(
        currentText: String,
        bLeftText: String,
        bRightText: String,
        dialogTitle: String
    ) {
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        tvDialogDiscription.visibility = View.GONE
        etDescription.visibility = View.GONE
        spSelectHostelType.visibility = View.GONE
        etName.setText(currentText)
        bLeft.text = bLeftText
        bRight.text = bRightText
        // Moves the cursor past the prefilled text so typing appends. For "Home", the cursor index
        // becomes 4.
        etName.setSelection(etName.text.toString().length)

        bLeft.setOnClickListener {
            dialogListener.onLeftClick(etName.text.toString().trim(), "")
        }
        bRight.setOnClickListener {
            dismiss()
        }
        show()
    }

    fun showAddGroupDialog(
        etNameHint: String,
        etNameText: String,
        etDescHint: String,
        etDescText: String,
        bLeftText: String,
        bRightText: String,
        dialogTitle: String
    ) {
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        // The description field and spinner keep the visibility the layout gives them, unlike in
        // the single-field forms, so both name and description can be edited.
        tvDialogDiscription.visibility = View.GONE
        etName.hint = etNameHint
        etName.setText(etNameText)
        etDescription.hint = etDescHint
        etDescription.setText(etDescText)
        bLeft.text = bLeftText
        bRight.text = bRightText

        bLeft.setOnClickListener {
            dialogListener.onLeftClick(
                etName.text.toString().trim(),
                etDescription.text.toString().trim()
            )
        }

        // Here the right button reports to the listener through onRightClick instead of
        // dismissing, so closing the dialog is the listener's job.
        bRight.setOnClickListener {
            dialogListener.onRightClick()
        }

        // Each spinner selection reports its zero-based position through the one-argument
        // onLeftClick overload. This is separate from the two-string call made by the left button.
        spSelectHostelType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>, view: View?,
                    position: Int, l: Long
                ) {
                    dialogListener.onLeftClick(position)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }
        show()
    }

    fun showUpdateNewDialog(
        etHint: String,
        et: String, bLeftText: String, bRightText: String,
        dialogTitle: String
    ) {
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        tvDialogDiscription.visibility = View.GONE
        etDescription.visibility = View.GONE
        spSelectHostelType.visibility = View.GONE
        etName.hint = etHint
        // Prefills the name with the existing value. The hint still shows if the user clears the
        // field, and the cursor is not moved to the end.
        etName.setText(et)
        bLeft.text = bLeftText
        bRight.text = bRightText

        bLeft.setOnClickListener {
            dialogListener.onLeftClick(
                etName.text.toString().trim(), ""
            )
        }
        bRight.setOnClickListener {
            dismiss()
        }
        show()
    }

    fun showUpdateGroupDialog(
        etNameHint: String,
        etDescHint: String, edtName: String,
        edtDesc: String, bLeftText: String, bRightText: String,
        dialogTitle: String
    ) {
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        tvDialogDiscription.visibility = View.GONE
        etName.hint = etNameHint
        etDescription.hint = etDescHint
        // Both fields are prefilled so the user edits the current name and description, and the
        // left button sends both back trimmed.
        etName.setText(edtName)
        etDescription.setText(edtDesc)
        bLeft.text = bLeftText
        bRight.text = bRightText

        bLeft.setOnClickListener {
            dialogListener.onLeftClick(
                etName.text.toString().trim(),
                etDescription.text.toString().trim()
            )
        }
        bRight.setOnClickListener {
            dismiss()
        }
        show()
    }

    fun showRenameUserTypeDialog(
        currentText: String,
        bLeftText: String,
        bRightText: String,
        dialogTitle: String
    ) {
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        // Only the title area and the description field are hidden here, so the spinner stays as
        // the layout shows it. No hint is set, so etName keeps whatever hint it already had.
        tvDialogDiscription.visibility = View.GONE
        etDescription.visibility = View.GONE
        etName.setText(currentText)
        bLeft.text = bLeftText
        bRight.text = bRightText
        etName.setSelection(etName.text.toString().length)

        bLeft.setOnClickListener {
            dialogListener.onLeftClick(etName.text.toString().trim(), "")
        }
        bRight.setOnClickListener {
            dismiss()
        }
        show()
    }

    fun showAddNewDialog(
        etHint: String,
        bLeftText: String,
        bRightText: String,
        dialogTitle: String
    ) {
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        tvDialogDiscription.visibility = View.GONE
        // Matches the landmark add form, except that the spinner's visibility is left untouched.
        etDescription.visibility = View.GONE
        etName.hint = etHint
        bLeft.text = bLeftText
        bRight.text = bRightText

        bLeft.setOnClickListener {
            dialogListener.onLeftClick(etName.text.toString().trim(), "")
        }
        bRight.setOnClickListener {
            dismiss()
        }
        show()
    }

    fun showUpdateComplaintNewDialog(
        etHint: String,
        et: String,
        etDesc: String,
        bLeftText: String,
        dialogTitle: String
    ) {
        dateDivider.visibility = View.GONE
        tvDialogTitle.text = dialogTitle
        tvDialogDiscription.visibility = View.GONE
        etName.hint = etHint
        etName.setText(et)
        etDescription.setText(etDesc)
        bLeft.text = bLeftText
        // The right button is hidden here, so only the left button can submit. Both the name and
        // the prefilled, editable description are sent.
        bRight.visibility = View.GONE

        bLeft.setOnClickListener {
            dialogListener.onLeftClick(
                etName.text.toString().trim(),
                etDescription.text.toString().trim()
            )
        }
        // This listener is still attached although the button is hidden. Besides a left-button
        // submit handled by the listener, the dialog can only be closed with the back key.
        bRight.setOnClickListener {
            dismiss()
        }
        show()
    }
}
