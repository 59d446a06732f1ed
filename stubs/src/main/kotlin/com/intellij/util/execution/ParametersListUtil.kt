// Stand-in for the host IDE: command line parameters.
package com.intellij.util.execution

object ParametersListUtil {
  /** Quotes a parameter that is empty or holds blanks or quotes, so it stays one parameter. */
  fun escape(parameter: String): String =
    if (parameter.isNotEmpty() && parameter.none { it.isWhitespace() || it == '"' }) parameter
    else "\"" + parameter.replace("\"", "\\\"") + "\""
}
