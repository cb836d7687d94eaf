/*
 * Callback contract passing a tab name, position and integer type to its implementer.
 */
package com.lordavex.interfaces

interface BedBottomItemClick {
    fun onbottomItemClick(tabName: String, position: Int, type: Int)
}
