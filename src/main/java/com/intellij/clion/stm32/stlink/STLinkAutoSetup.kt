/*
 * On project startup, detects STM32 projects and, once per project, sets up a default ST-LINK
 * debugging configuration. If the debug profile manager is enabled, it creates and selects a
 * project-level ST-LINK debug profile. Otherwise it registers an ST-LINK debug target with the
 * debug target service. Both paths fill in whatever GDB server and STM32CubeProgrammer paths can
 * be detected. The finally block always signals STLinkAutoSetupService, so anything awaiting the
 * setup resumes whether the setup ran, was skipped or threw.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.cidr.debugger.profiles.CidrDebugProfileInitService
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.clion.stm32.core.STM32ProjectDetection
import com.intellij.ide.util.runOnceForProject
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NativeDebugTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used as the name of both the debug target and the debug profile created here.
 */
private const val DEFAULT_STLINK_DEBUG_SERVER_NAME = "ST-LINK"
/**
 * Key under which runOnceForProject records that the setup block has already been run for this
 * project.
 */
private const val RUN_ONCE_KEY = "stm32.stlink.auto.setup"

private val LOG = logger<STLinkAutoSetup>()

// True when the only configured debug target is the default native one.
private fun List<DebugTarget>.containsOnlyNative() = size == 1 && first() == NativeDebugTarget

internal class STLinkAutoSetup : ProjectActivity {
  override suspend fun execute(project: Project) {
    try {
      if (STM32ProjectDetection.isSTM32Project(project)) {
        runOnceForProject(project, RUN_ONCE_KEY) {
          val service = project.service<DebugTargetService>()

          // Setup only proceeds when the list holds exactly the default native target; an empty
          // list or any additional target makes containsOnlyNative false, so the setup is skipped.
          if (!service.debugTargets.containsOnlyNative()) {
            LOG.warn("Debug targets list is not empty, skipping injection!")
            return@runOnceForProject
          }

          // When profiles are enabled, a profile is created instead of a target and the target
          // path below is not reached.
          if (CidrDebugProfileManager.getInstance().isEnabled) {
            createSTLinkDebugProfile(project)
            return@runOnceForProject
          }

          // Tools that are not detected become empty strings, so the parameters are still filled
          // when detection fails.
          val serverExecutablePath = STLinkDebugTargetEditor.detectSTLinkGDBServerExecutable(project)?.toString().orEmpty()
          val programmerPath = STLinkDebugTargetEditor.detectSTM32CubeProgrammerBin(project)?.toString().orEmpty()
          val params =
            STLinkDebugTargetParameters().apply {
              name = DEFAULT_STLINK_DEBUG_SERVER_NAME
              gdbServerExecutable = serverExecutablePath
              stm32CubeProgrammerPath = programmerPath
              gdbConnectionExtendedMode = false
            }
          // The target service is updated on the EDT with a single-element list holding the new
          // target, together with its uniqueID.
          withContext(Dispatchers.EDT) { service.debugTargetsUpdated(listOf(params), params.uniqueID) }
        }
      }
    }
    finally {
      // Runs on every path, including non-STM32 projects, skipped setup and exceptions, so callers
      // of awaitFinished never wait forever.
      STLinkAutoSetupService.getInstance(project).markFinished()
    }
  }

  /**
   * Creates and selects a project-level ST-LINK profile unless an application-level ST-LINK
   * profile or any embedded project profile already exists.
   */
  private suspend fun createSTLinkDebugProfile(project: Project) {
    // Waits for profile initialisation, so the lists read below contain the loaded profiles.
    CidrDebugProfileInitService.getInstance(project).awaitFinished()

    val isAppLevelProfileAvailable = CidrDebugProfileManager.getInstance().applicationDebugProfiles.any {
      it.type is STLinkDebugProfileType
    }
    if (isAppLevelProfileAvailable) {
      LOG.info("Application level ST-LINK debug profiles found, skip creating project-level ST-LINK debug profile")
      return
    }

    // Any embedded profile type blocks creation, not only ST-LINK.
    val hasEmbeddedDebugProfile = CidrDebugProfileManager.getInstance().getProjectDebugProfiles(project).any { it.type.isEmbedded }
    if (hasEmbeddedDebugProfile) {
      LOG.info("Embedded debug profiles configured, skip creating ST-LINK debug profile")
      return
    }

    val serverExecutablePath = STLinkDebugTargetEditor.detectSTLinkGDBServerExecutable(project)?.toString().orEmpty()
    val programmerPath = STLinkDebugTargetEditor.detectSTM32CubeProgrammerBin(project)?.toString().orEmpty()
    val state = STLinkState().apply {
      server.executable = serverExecutablePath
      server.stm32CubeProgrammerPath = programmerPath
      gdb.persistentSession = false
    }

    val profileId = CidrDebugProfileManager.getInstance().createProjectDebugProfile(
      project,
      false,
      DEFAULT_STLINK_DEBUG_SERVER_NAME,
      STLinkDebugProfileType.ID,
      state,
    )
    LOG.info("Set the current debug profile to the created ST-LINK profile")
    // Makes the new profile the project's current debug profile.
    CidrDebugProfileManager.getInstance().setCurrentDebugProfile(project, profileId)
  }
}
