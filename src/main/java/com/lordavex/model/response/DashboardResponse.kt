/*
 * Holds the dashboard payload as plain mutable holders: a code/data/msg envelope around Data,
 * which nests slider banners and one commission record. With no serialization annotations, a
 * name-based mapper has to match JSON keys to these property names exactly.
 */
package com.lordavex.model.response

import java.util.ArrayList

class DashboardResponse {
    var code = 0
    var data: Data? = null
    var msg: String? = null

    class Data {
        var sliderImage: ArrayList<SliderImage>? = null
        var commissionDetails: CommissionDetails? = null
        /**
         * Nullable, unlike the pending counts below, so a missing balance stays distinct from a
         * real zero.
         */
        var total_rewards_balance: Int? = null
        var rewardDetails: String? = null
        var totalPendingTicket: Int = 0
        var totalPendingTransaction: Int = 0
    }

    class SliderImage {
        var id: String? = null
        var banner_name: String? = null
        var banner_image: Int? = null
    }

    class CommissionDetails {
        var id: String? = null
        var user_id: String? = null
        var normal_commission_rate: String? = null
        var urgent_commission_rate: String? = null
        var high_commission_rate: String? = null
        var outstanding_commission: String? = null
        var created_datetime: String? = null
        var update_datetime: String? = null
        var activate_datetime: String? = null
        var is_activated: String? = null
    }
}
