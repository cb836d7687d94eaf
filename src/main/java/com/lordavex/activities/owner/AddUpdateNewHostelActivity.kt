/*
 * Shows the screen for adding or updating a hostel; it only inflates its layout and adds no
 * further behaviour.
 */
package com.lordavex.activities.owner

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lordavex.R

class AddUpdateNewHostelActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_update_new_hostel)
    }
}
