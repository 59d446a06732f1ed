// Stand-in for the host IDE: the way a run configuration is started (run, debug).
package com.intellij.execution

interface Executor {
  val id: String
}
