/*
 * Logging helpers on Android's Log under one tag; c() logs a throwable's full stack trace, built
 * by l_2.e, at error level.
 */
package rs.lib.mp

import android.util.Log

class h_2 {
    object c {
        /**
         * Logs a value.
         */
        fun h(key: String, value: String) {
            Log.i("yo", "$key=$value")
        }

        /**
         * Logs an error.
         */
        fun c(t: Throwable) {
            Log.e("yo", l_2.e(t))
        }
    }
}

object l_2 {
    /**
     * A throwable's stack trace as text.
     */
    fun e(t: Throwable) = Log.getStackTraceString(t)
}
