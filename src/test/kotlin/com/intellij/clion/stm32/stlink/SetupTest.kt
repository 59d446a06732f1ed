/*
 * Checks the setup that runs when a project opens: a project with an .ioc file gets an ST-LINK
 * debug target that is added and selected, or, with debug profiles on, a current ST-LINK profile,
 * filled with the tools that are found. It also covers the cases where setup adds nothing, the
 * order in which tools are looked for (the STM32CubeCLT folder set in the settings before PATH),
 * and the turning of saved ST-LINK targets into profiles. The profile manager and
 * Stm32SettingsState are shared by all tests, so tearDown resets them along with the PATH folder;
 * otherwise one test's profiles and CLT folder would leak into the next.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileInitService
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.clion.embedded.execution.debugtargets.generic.GenericDebugTargetParameters
import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions.Companion.TransportInterface
import com.intellij.clion.stm32.core.Stm32SettingsState
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NativeDebugTarget
import host.openProject
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

class SetupTest {
  /**
   * A getter, so each use asks for the current instance.
   */
  private val manager get() = CidrDebugProfileManager.getInstance()

  @AfterTest
  fun tearDown() {
    clearPath()
    manager.applicationDebugProfiles.clear()
    Stm32SettingsState.getInstance().cubeCLTLocation = null
  }

  private fun targets(project: Project) = project.service<DebugTargetService>().debugTargets

  /**
   * withTimeout fails the test if the project's setup service has not finished within 5 seconds.
   */
  private suspend fun awaitSetup(project: Project) = withTimeout(5000) { STLinkAutoSetupService.getInstance(project).awaitFinished() }

  @Test
  fun `opening an STM32 project adds an ST-LINK target, or a current profile when profiles are on`() = runBlocking {
    val server = executable(pathDir, "ST-LINK_gdbserver")
    // The target stores the folder of STM32_Programmer_CLI, which here is the PATH folder itself.
    executable(pathDir, "STM32_Programmer_CLI")
    val dir = projectDir()
    val project = openProject(dir, profiles = false)
    // The target added by setup is the last one; the native target comes before it.
    val target = (targets(project).last() as GenericDebugTarget).debugTargetParameters as STLinkDebugTargetParameters
    assertEquals(listOf("ST-LINK", server.toString(), pathDir.toString(), "false"),
                 listOf(target.name, target.gdbServerExecutable, target.stm32CubeProgrammerPath, "${target.gdbConnectionExtendedMode}"))
    assertEquals(target.uniqueID, project.service<DebugTargetService>().selectedId)
    // A fresh Project over the same folder sees the native target plus the added one, which shows
    // that the target was saved.
    assertEquals(2, targets(Project(dir)).size, "the target is saved")

    // With profiles on, setup makes a current profile of the ST-LINK type instead, with the same
    // server and persistent session off.
    val profiled = openProject(projectDir(), profiles = true)
    val profile = manager.getCurrentDebugProfile(profiled)!!
    assertIs<STLinkDebugProfileType>(profile.type)
    assertEquals(listOf(server.toString(), "false"), listOf((profile.state as STLinkState).server.executable, "${(profile.state as STLinkState).gdb.persistentSession}"))
  }

  @Test
  fun `auto-setup skips and still finishes`() = runBlocking {
    // Without an .ioc file, only the native target is there, yet setup still finishes, so
    // awaitSetup does not time out.
    val plain = openProject(projectDir(stm32 = false), profiles = false)
    awaitSetup(plain)
    assertEquals(listOf(NativeDebugTarget), targets(plain))

    val twice = openProject(projectDir(), profiles = false)
    // The targets are cleared and setup is run again by hand; it adds no target a second time.
    twice.service<DebugTargetService>().debugTargetsUpdated(emptyList(), null)
    STLinkAutoSetup().execute(twice)
    awaitSetup(twice)
    assertEquals(listOf(NativeDebugTarget), targets(twice), "second run")

    val dir = projectDir()
    // A target saved before the project opens makes setup leave the list alone: only Mine remains.
    Project(dir).service<DebugTargetService>().debugTargetsUpdated(listOf(STLinkDebugTargetParameters().apply { name = "Mine" }), null)
    val other = openProject(dir, profiles = false)
    awaitSetup(other)
    assertEquals(listOf("Mine"), targets(other).filterIsInstance<GenericDebugTarget>().map { (it.debugTargetParameters as STLinkDebugTargetParameters).name })

    // An ST-LINK profile at application level is enough to stop setup from making a project
    // profile.
    manager.applicationDebugProfiles += CidrDebugProfile("app", "ST-LINK", STLinkDebugProfileType(), STLinkState())
    val withAppProfile = openProject(projectDir(), profiles = true)
    awaitSetup(withAppProfile)
    assertEquals(0, manager.getProjectDebugProfiles(withAppProfile).size, "application profile")
    manager.applicationDebugProfiles.clear()

    manager.isEnabled = true
    val withProjectProfile = Project(projectDir())
    // A project that already has an ST-LINK profile keeps just that one after setup runs.
    manager.createProjectDebugProfile(withProjectProfile, false, "Mine", STLinkDebugProfileType.ID, STLinkState())
    STLinkAutoSetup().execute(withProjectProfile)
    awaitSetup(withProjectProfile)
    assertEquals(listOf("Mine"), manager.getProjectDebugProfiles(withProjectProfile).map { it.name }, "project profile")
  }

  @Test
  fun `the tools are found in STM32CubeCLT before PATH`() = runBlocking {
    val clt = createTempDirectory("clt")
    // Inside the CLT folder the server is looked for under STLink-gdb-server/bin and the
    // programmer folder is STM32CubeProgrammer/bin; the copies on PATH lose to them.
    val server = executable(clt.resolve("STLink-gdb-server/bin"), "ST-LINK_gdbserver")
    val programmer = clt.resolve("STM32CubeProgrammer/bin").createDirectories()
    executable(pathDir, "ST-LINK_gdbserver")
    executable(pathDir, "STM32_Programmer_CLI")
    Stm32SettingsState.getInstance().cubeCLTLocation = clt.toString()
    val project = Project(projectDir())
    assertEquals(server, STLinkDebugTargetEditor.detectSTLinkGDBServerExecutable(project))
    assertEquals(programmer, STLinkDebugTargetEditor.detectSTM32CubeProgrammerBin(project))
  }

  @Test
  fun `PATH gives the server and the programmer's folder, and nothing gives null`() = runBlocking {
    val project = Project(projectDir())
    // With no tools in the CLT folder and none on PATH yet, both lookups give null.
    Stm32SettingsState.getInstance().cubeCLTLocation = createTempDirectory("empty-clt").toString()
    assertNull(STLinkDebugTargetEditor.detectSTLinkGDBServerExecutable(project))
    assertNull(STLinkDebugTargetEditor.detectSTM32CubeProgrammerBin(project))
    val server = executable(pathDir, "ST-LINK_gdbserver")
    executable(pathDir, "STM32_Programmer_CLI")
    assertEquals(server, STLinkDebugTargetEditor.detectSTLinkGDBServerExecutable(project))
    // For the programmer, the folder that holds STM32_Programmer_CLI is returned, not the file
    // itself.
    assertEquals(pathDir, STLinkDebugTargetEditor.detectSTM32CubeProgrammerBin(project))
  }

  @Test
  fun `legacy ST-LINK targets become profiles, other targets are skipped`() = runBlocking {
    val legacy = STLinkDebugTargetParameters().apply {
      name = "Board"
      gdbServerPort = 4242
      interfaceType = TransportInterface.JTAG
      isConsoleEnabled = true
    }
    val project = Project(projectDir())
    // Of the generic and the ST-LINK target, only the ST-LINK one becomes a profile once profiles
    // are enabled and the init service has finished; it keeps its name, port, interface and
    // console setting.
    project.service<DebugTargetService>().debugTargetsUpdated(listOf(GenericDebugTargetParameters(), legacy), legacy.uniqueID)
    manager.isEnabled = true
    CidrDebugProfileInitService.getInstance(project).awaitFinished()
    val profile = manager.getProjectDebugProfiles(project).single()
    val state = profile.state as STLinkState
    assertEquals(listOf("Board", "4242", "JTAG", "true"),
                 listOf(profile.name, "${state.gdb.gdbServerPort}", "${state.server.interfaceType}", "${state.device.isConsoleEnabled}"))
  }
}
