/*
 * A one-shot completion signal per project: STLinkAutoSetup calls markFinished after its startup
 * run, and other code suspends in awaitFinished until then.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

@Service(Service.Level.PROJECT)
class STLinkAutoSetupService(coroutineScope: CoroutineScope) {
  /**
   * The service scope's job is the parent, so cancelling that scope also cancels this deferred and
   * makes await throw.
   */
  private val finished = CompletableDeferred<Unit>(coroutineScope.coroutineContext.job)

  companion object {
    fun getInstance(project: Project): STLinkAutoSetupService = project.service()
  }

  internal fun markFinished() {
    // Completing an already completed deferred has no further effect, so repeated calls are
    // harmless.
    finished.complete(Unit)
  }

  suspend fun awaitFinished() {
    finished.await()
  }
}
