/*
 * Mutable holder of an Int drawable value and two optional texts, which default to zero and null.
 */
package com.lordavex.model

class WalkthroughModel {
    var drawable: Int = 0
    var text: String? = null
    var subtext: String? = null
}
