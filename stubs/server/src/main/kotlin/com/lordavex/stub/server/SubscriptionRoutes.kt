// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// subscription/*: the owner's plans (Config.subscriptionPlans) for a hostel. Buying one is an
// order (postDetailsBeforeSubscribe: PENDING Subscription), a gateway token for it
// (gateway/cftoken/order) and the gateway's answer (subscriptionPurchased). Only an answer for
// that order, for its amount, with txStatus SUCCESS records the purchase; anything else leaves
// the hostel's plan as it was. A bought plan starts at once and replaces the current one.
//
// Price: a fixed plan costs pricePerPlan for its beds; a per-bed plan costs beds x pricePerBed x
// months for the beds asked. Either way the plan must allow at least the beds the hostel has.
// GST (Config.gstPercent) is added, and the total is charged in whole rupees (paise dropped, as
// the app does).
package com.lordavex.stub.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lordavex.Utility.AppConstants
import kotlin.math.abs
import kotlin.math.floor

object SubscriptionRoutes : RouteGroup {

    /** The code answered when the gateway says the payment was not made. */
    const val PAYMENT_FAILED = 402

    override fun register(server: StubServer) {
        // {PROPERTY_ID} -> SubscribeResponse: the plans offered (is_active 1 = the current plan),
        // the current paid plan (activeSubscription, subscriptionDetails) and the hostel's beds.
        server.route("subscription/getSubscriptions") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val current = s.planStatus(property).current
            ok(linkedMapOf(
                "activeSubscription" to Views.flag(current != null),
                "list" to s.config.subscriptionPlans.filter { it.isActive == 1 }.map { p ->
                    linkedMapOf(
                        "id" to p.id,
                        "name" to p.name,
                        "description" to p.description,
                        "beds" to (if (p.isPlanFixed == 1) p.beds.toString() else ""),
                        "price_per_bed" to Views.money(p.pricePerBed),
                        "price_per_plan" to Views.money(p.pricePerPlan),
                        "plan_price" to Views.money(if (p.isPlanFixed == 1) p.pricePerPlan else p.pricePerBed),
                        "duration" to p.months.toString(),
                        "no_of_months" to p.months,
                        "duration_text" to p.durationText,
                        "isPlanFixed" to p.isPlanFixed,
                        "is_active" to Views.flag(current?.planId == p.id)
                    )
                },
                "subscriptionDetails" to current?.let { details(s, it, 1) },
                "bedInHostel" to s.bedsOf(property.id).size
            ), "Subscription plans")
        }

        // {PROPERTY_ID, SUBSCRIPTION_PLAN_ID, NO_OF_BEDS, AMOUNT, GST_AMOUNT, TOTAL_AMOUNT,
        // CURRENT_SUBSCRIPTION_PLAN_ID} -> PostDetailsBeforeSubscribeResponse: the order to pay.
        // The amounts must be this plan's price for those beds.
        server.route("subscription/postDetailsBeforeSubscribe") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val plan = s.config.plan(req.requireInt(AppConstants.SUBSCRIPTION_PLAN_ID, "plan"))?.takeIf { it.isActive == 1 }
                ?: throw ApiError(Codes.NOT_FOUND, "Plan not found")
            val beds = if (plan.isPlanFixed == 1) plan.beds else req.requireInt(AppConstants.NO_OF_BEDS, "number of beds")
            if (beds < 1) throw ApiError(Codes.BAD_REQUEST, "Please enter the number of beds")
            val hostelBeds = s.bedsOf(property.id).size
            if (beds < hostelBeds) throw ApiError(Codes.BAD_REQUEST, "${property.name} has $hostelBeds beds; this plan allows $beds")
            val price = price(s, plan, beds)
            if (listOf(AppConstants.AMOUNT to price.amount, AppConstants.GST_AMOUNT to price.gst, AppConstants.TOTAL_AMOUNT to price.total)
                    .any { (key, value) -> abs((req.double(key) ?: -1.0) - value) > 0.01 }) {
                throw ApiError(Codes.BAD_REQUEST, "The price of ${plan.name} for $beds beds is ${Views.money(price.amount)} + " +
                    "${Views.money(price.gst)} GST = ${Views.money(price.total)}")
            }
            val now = s.now()
            val sub = s.subscriptions.insert { id ->
                Subscription(id, property.id, user.id, plan.id, beds, price.amount, price.gst, price.total,
                    s.newReference("SUB"), now, s.plusMonths(now, plan.months), now)
            }
            ok(linkedMapOf(
                "new_subscription_id" to sub.id.toString(),
                "start_date" to s.fmt(sub.startAt),
                "end_date" to s.fmt(sub.endAt),
                "order_id" to sub.orderId
            ), "Please complete the payment")
        }

        // {PROPERTY_ID, NEW_SUBSCRIPTION_PLAN_ID (the order's new_subscription_id), GATEWAY_ID,
        // GATEWAY_AMOUNT, CURRENT_SUBSCRIPTION_PLAN_ID, START_DATE, END_DATE, GATEWAY_RESPONSE (the
        // gateway's answer as JSON)} -> CommonResponse.
        server.route("subscription/subscriptionPurchased") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val sub = s.subscriptions[req.requireInt(AppConstants.NEW_SUBSCRIPTION_PLAN_ID, "subscription")]
                ?.takeIf { it.propertyId == property.id && it.ownerId == user.id }
                ?: throw ApiError(Codes.NOT_FOUND, "Subscription order not found")
            if (sub.status != SubscriptionStatus.PENDING) throw ApiError(Codes.CONFLICT, "This order is already closed")
            val answer: JsonObject = try {
                JsonParser.parseString(req.text(AppConstants.GATEWAY_RESPONSE)).asJsonObject
            } catch (e: Exception) {
                throw ApiError(Codes.BAD_REQUEST, "Please provide the payment gateway response")
            }
            fun field(key: String) = answer.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""
            val order = GatewayRoutes.order(s, sub.orderId)
            if (order == null || field("orderId") != sub.orderId) throw ApiError(Codes.BAD_REQUEST, "The gateway answer is not for this order")
            if (abs(order.amount - sub.totalAmount) > 0.005 || abs((field("orderAmount").toDoubleOrNull() ?: -1.0) - sub.totalAmount) > 0.005) {
                throw ApiError(Codes.BAD_REQUEST, "The amount paid does not match the order")
            }
            sub.gatewayResponse = answer.toString()
            if (field("txStatus") != "SUCCESS") {
                sub.status = SubscriptionStatus.FAILED
                throw ApiError(PAYMENT_FAILED, "Your payment was not completed (${field("txMsg").ifEmpty { field("txStatus") }}). The plan was not bought.")
            }
            val now = s.now()
            s.subscriptions.filter { it.propertyId == property.id && it.status == SubscriptionStatus.ACTIVE && it.endAt > now }
                .forEach { it.endAt = now }
            sub.status = SubscriptionStatus.ACTIVE
            sub.gatewayId = field("referenceId").ifEmpty { req.text(AppConstants.GATEWAY_ID) }
            val plan = s.config.plan(sub.planId)
            s.notify(user.id, AppConstants.NOTIFICATION_TYPE_SUBSCRIPTION, "Subscription active",
                "${plan?.name ?: "Your plan"} for ${property.name} is active until ${s.fmtDate(sub.endAt)}.", sub.id, property.id)
            ok(null, "Your ${plan?.name ?: ""} plan is active until ${s.fmtDate(sub.endAt)}")
        }

        // {} -> SubscriptionHistoryResponse: the plans bought for the owner's current hostel,
        // newest first; status 1 marks the current one.
        server.route("subscription/getSubscriptionsHistory") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val current = s.planStatus(property).current
            val rows = s.subscriptions.filter { it.propertyId == property.id && it.status == SubscriptionStatus.ACTIVE }
                .sortedWith(compareByDescending<Subscription> { it.createdAt }.thenByDescending { it.id })
                .map { details(s, it, Views.flag(it.id == current?.id)) }
            ok(rows, if (rows.isEmpty()) "No subscriptions yet" else "Subscription history")
        }
    }

    class Price(val amount: Double, val gst: Double, val total: Double)

    /** What [plan] costs for [beds] beds. */
    fun price(s: State, plan: SubscriptionPlan, beds: Int): Price {
        val amount = if (plan.isPlanFixed == 1) plan.pricePerPlan else beds * plan.pricePerBed * plan.months
        val gst = amount * s.config.gstPercent / 100
        return Price(amount, gst, floor(amount + gst + 1e-9))
    }

    /** SubscribeResponse.SubscriptionDetails / SubscriptionHistoryResponse.Data. */
    private fun details(s: State, sub: Subscription, status: Int): Map<String, Any?> = linkedMapOf(
        "id" to sub.id,
        "subscription_id" to sub.planId,
        "name" to (s.config.plan(sub.planId)?.name ?: ""),
        "no_of_beds" to sub.beds,
        "start_date" to s.fmt(sub.startAt),
        "end_date" to s.fmt(sub.endAt),
        "total_amount" to Views.money(sub.totalAmount),
        "status" to status,
        "created_at" to s.fmt(sub.createdAt)
    )
}
