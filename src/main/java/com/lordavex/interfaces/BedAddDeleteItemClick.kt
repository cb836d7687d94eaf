/*
 * Callback contract passing a room id, bed id and list position to its implementer.
 */
package com.lordavex.interfaces

interface BedAddDeleteItemClick {
    fun onaddDeleteItemClick(roomId: Int, bedId: Int, position: Int)
}
