package com.lordavex

import org.junit.Test

/** The README's start command: the app from its launcher against the stand-in server. */
class StartApp : AppTest() {
    @Test
    fun start() {
        val screen = startApp()
        waitUntil { true }
        println("Screen reached: ${screen.javaClass.simpleName}")
        texts(screen).forEach { println("  $it") }
    }
}
