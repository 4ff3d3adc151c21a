/*
 * Routes every message through one java.util.logging logger named "unnamed". Info, warn and error
 * map to the matching levels, and debug logs at FINE, which the default logging configuration does
 * not print. The nested Analytics, ErrorReporter and Backend objects all call back into these same
 * methods.
 */
package unnamed

import java.util.logging.Level
import java.util.logging.Logger

/** The program's log: plain messages, exceptions, analytics events and error reports. */
object Log {
    private val logger: Logger = Logger.getLogger("unnamed")

    fun info(message: String) = logger.info(message)

    fun debug(message: String) = logger.fine(message)

    fun warn(message: String) = logger.warning(message)

    fun error(message: String, e: Throwable? = null) = logger.log(Level.SEVERE, message, e)

    fun logException(e: Throwable) = error(e.message ?: e.toString(), e)

    val analytics = Analytics()

    val instance = Instance()

    class Analytics {
        val errorReporter = ErrorReporter()

        fun logEvent(id: String, message: String) = info("[$id] $message")
    }

    class ErrorReporter {
        fun report(message: String, e: Throwable) = error(message, e)
    }

    class Instance {
        val backend = Backend()
    }

    class Backend {
        val logger = Log
    }
}
