// Stand-in for the host IDE: a message bundle over a properties file.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(path: String) {
  private val bundle = ResourceBundle.getBundle(path)

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
