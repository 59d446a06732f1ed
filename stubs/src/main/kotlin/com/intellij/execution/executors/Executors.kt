// Stand-in for the host IDE: the run and the debug executor.
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultRunExecutor : Executor {
  override val id = EXECUTOR_ID

  companion object {
    const val EXECUTOR_ID = "Run"
  }
}

class DefaultDebugExecutor : Executor {
  override val id = EXECUTOR_ID

  companion object {
    const val EXECUTOR_ID = "Debug"
  }
}
