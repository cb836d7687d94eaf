/*
 * Timer task that moves each tick onto the handler's thread by posting the update runnable.
 */
package com.lordavex.activities.student

import android.os.Handler

import java.util.TimerTask

class SliderTimerTask(private val handler: Handler, private val update: Runnable) : TimerTask() {
    override fun run() {
        handler.post(update)
    }

}
