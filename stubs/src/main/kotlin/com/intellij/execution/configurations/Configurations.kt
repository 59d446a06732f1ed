// Stand-in for the host IDE: run configurations and the PATH lookup.
package com.intellij.execution.configurations

import java.io.File

interface RunConfiguration {
  val name: String
}

object PathEnvironmentVariableUtil {
  /** The first executable file of this name in a folder of PATH. */
  fun findInPath(fileBaseName: String): File? = System.getenv("PATH").orEmpty().split(File.pathSeparator)
    .filter { it.isNotEmpty() }
    .map { File(it, fileBaseName) }
    .firstOrNull { it.isFile && it.canExecute() }
}
