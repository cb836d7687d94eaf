// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// settings/*: the app version gate the splash screen checks.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object SettingsRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {DEVICE_TYPE, VERSION} -> CheckVersionResponse. Success when VERSION >= Config.minVersion;
        // otherwise UPDATE_REQUIRED with the message the app's blocking update dialog shows.
        server.route("settings/checkAppVersion") { req ->
            val version = req.require(AppConstants.VERSION, "the app version")
            val min = req.state.config.minVersion
            val data = linkedMapOf<String, Any?>(
                "device_type" to (req.int(AppConstants.DEVICE_TYPE) ?: 0),
                "name" to min
            )
            if (compareVersions(version, min) >= 0) {
                ok(data, "App is up to date")
            } else {
                respond(Codes.UPDATE_REQUIRED,
                    "A new version ($min) of the app is available. Please update the app to continue.", data)
            }
        }
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers ("2.10" > "2.9"). */
    fun compareVersions(a: String, b: String): Int {
        val pa = a.trim().split('.', '-', '_')
        val pb = b.trim().split('.', '-', '_')
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i) ?: "0"
            val y = pb.getOrNull(i) ?: "0"
            val nx = x.toLongOrNull()
            val ny = y.toLongOrNull()
            val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
            if (c != 0) return c
        }
        return 0
    }
}
