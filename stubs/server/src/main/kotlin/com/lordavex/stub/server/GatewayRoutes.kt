// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// The payment gateway's order-token call, at gateway/cftoken/order (AppConstants.TEST_URL and
// PRODUCTION_URL point at "<base>gateway/"). It answers in the gateway's own shape, not {code,msg,data}.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object GatewayRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // JSON {orderId, orderAmount, orderCurrency} -> {"status":"OK","cftoken":..,"message":..}
        // (CFTokenResponse); {"status":"ERROR","message":..} when a value is missing or wrong.
        server.route("gateway/cftoken/order") { req ->
            val s = req.state
            val orderId = req.jsonText("orderId")?.trim().orEmpty()
            val amount = req.jsonText("orderAmount")?.trim()?.toDoubleOrNull()
            val currency = req.jsonText("orderCurrency")?.trim().orEmpty()
            when {
                orderId.isEmpty() -> gatewayError("orderId is missing")
                amount == null || amount <= 0.0 -> gatewayError("orderAmount must be a positive amount")
                currency != AppConstants.CURRENCY -> gatewayError("orderCurrency $currency is not supported")
                else -> {
                    val token = s.newToken() + s.newToken()
                    s.gatewayOrders.insert { id -> GatewayOrder(id, orderId, amount, currency, token, s.now()) }
                    Reply.json(linkedMapOf("status" to "OK", "cftoken" to token, "message" to "Token generated"))
                }
            }
        }
    }

    /** The latest token request for [orderId], if any. */
    fun order(s: State, orderId: String?): GatewayOrder? = s.gatewayOrders.lastOrNull { it.orderId == orderId }

    private fun gatewayError(message: String): Reply = Reply.json(linkedMapOf("status" to "ERROR", "message" to message))
}
