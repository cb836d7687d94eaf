/*
 * Callback contract handing its implementer a list of GetRoomWithBedResponse.BedDetails together
 * with a tab name and position.
 */
package com.lordavex.interfaces

import com.lordavex.model.response.GetRoomWithBedResponse
import java.util.ArrayList

interface BottomDialogItemClick {
    fun onBottomItemClick(bedlist: ArrayList<GetRoomWithBedResponse.BedDetails>, tabName: String, position: Int)
}
