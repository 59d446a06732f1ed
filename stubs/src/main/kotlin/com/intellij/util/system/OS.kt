// Stand-in for the host IDE: the operating system it runs on.
package com.intellij.util.system

enum class OS {
  Windows, macOS, Linux;

  companion object {
    val CURRENT: OS = System.getProperty("os.name").lowercase().let {
      when {
        it.startsWith("windows") -> Windows
        it.startsWith("mac") -> macOS
        else -> Linux
      }
    }
  }
}
