// Stand-in for the host IDE: the log, over java.util.logging.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val log: java.util.logging.Logger) {
  fun info(message: String) = log.info(message)
  fun info(t: Throwable) = log.info(t.toString())
  fun warn(message: String) = log.warning(message)

  companion object {
    fun getInstance(cls: Class<*>) = Logger(java.util.logging.Logger.getLogger(cls.name))
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(javaClass)

/** The value, or null after the failure went to the handler. */
fun <T> Result<T>.getOrHandleException(handler: (Throwable) -> Unit): T? = onFailure(handler).getOrNull()
