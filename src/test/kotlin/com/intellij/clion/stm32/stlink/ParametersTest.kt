/*
 * Checks STLinkDebugTargetParameters on its own: saving and loading through the DebugTargetService
 * and through XML, cloning, the GDB server command line built from its settings, the texts for
 * server exit codes and start actions, and export to a generic target. Round trips are compared
 * with settings(), which calls every public getter that takes no argument by reflection, so a
 * setting that is lost or changed on the way fails the test. changed() sets a value for each
 * setting it lists, giving those round trips something to carry.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.debugtargets.generic.GenericDebugTargetParameters
import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions.Companion.TransportInterface
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.extensions
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import org.jdom.Element
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull

class ParametersTest {
  private val project = Project(projectDir())
  /**
   * single() fails unless exactly one ST-LINK targets provider is registered.
   */
  private val provider = extensions<STLinkDebugTargetsProvider>().single()

  /** Every setting that a getter shows. */
  private fun settings(parameters: STLinkDebugTargetParameters) = parameters.javaClass.methods
    .filter { it.parameterCount == 0 && (it.name.startsWith("get") || it.name.startsWith("is")) }
    .associate { it.name to it.invoke(parameters) }

  /**
   * Several of these differ from a new target: halt is false here, while a new target passes
   * --halt.
   */
  private fun changed() = STLinkDebugTargetParameters().apply {
    name = "Board"
    gdbServerExecutable = "/st/ST-LINK_gdbserver"
    stm32CubeProgrammerPath = "/st/bin"
    gdbServerPort = 3333
    isConsoleEnabled = true
    consolePort = 3334
    cpuClockHz = 72_000_000
    swoClockDiv = 8
    interfaceType = TransportInterface.JTAG
    stLinkFrequencyKHz = "AUTO"
    resetStrategy = STResetStrategy.CORE
    connectUnderReset = true
    verify = true
    shared = true
    halt = false
    apID = 1
    isLiveWatchesEnabled = false
    downloadType = DownloadType.NONE
    warmUpMs = 100
    isResetBeforeLoad = true
    isResetAfterLoad = false
    debuggerWorkingDir = "/work"
    debuggerEnvVars = mutableMapOf("A" to "1")
    isDebuggerEnvPassParent = false
    debuggerData = "gdb-multiarch"
    gdbConnectionExtendedMode = false
    gdbUseConnectionCustomScript = true
    gdbCustomConnectionScript = "target remote :3333"
  }

  @Test
  fun `a new target is saved and loaded again`() {
    val target = provider.newDebugTargetParameters(project, "Board", "id-1") as STLinkDebugTargetParameters
    target.gdbServerPort = 4242
    // Storing the list with this target's id selected persists it for the project.
    project.service<DebugTargetService>().debugTargetsUpdated(listOf(target), target.uniqueID)
    // A second Project over the same base path reads the targets back from storage rather than
    // from memory; the saved target is last, after the native one.
    val loaded = (Project(project.basePath).service<DebugTargetService>().debugTargets.last() as GenericDebugTarget).debugTargetParameters
    assertEquals(settings(target), settings(loaded as STLinkDebugTargetParameters))
  }

  @Test
  fun `XML keeps every setting, knows its tag, and a clone gets its own name and id`() {
    val original = changed()
    // The element that writeExternal returns is turned back into parameters by the provider.
    assertEquals(settings(original), settings(provider.readEntity(original.writeExternal(Element("root"))) as STLinkDebugTargetParameters))
    // The generic target's tag is not the provider's, so it reads no entity.
    assertNull(provider.readEntity(Element("generic-debug-target")))
    val copy = original.clone("Copy", "id-2")
    assertEquals(listOf("Copy", "id-2"), listOf(copy.name, copy.uniqueID))
    // Apart from name and id, every getter of the clone must match the original.
    assertEquals(settings(original) - setOf("getName", "getUniqueID"), settings(copy) - setOf("getName", "getUniqueID"))
  }

  @Test
  fun `the GDB server command line, remote and reset command`() {
    val target = STLinkDebugTargetParameters().apply {
      isConsoleEnabled = true
      stLinkFrequencyKHz = STLINK_AUTO_SPEED
      stm32CubeProgrammerPath = "/st/bin"
      resetStrategy = STResetStrategy.HARDWARE
    }
    // Traced from these settings: -p 61234 is the GDB port, -e with -z 61235 comes with the
    // console, -a 32000000 and -b 16 are the default clock and divider, -cp is the programmer
    // folder, then --halt and --apid 0; automatic speed adds no --frequency.
    assertEquals("-p 61234 -e -z 61235 -a 32000000 -b 16 -cp /st/bin --halt --apid 0 -d", target.gdbServerParameters)
    assertEquals("tcp:localhost:61234", target.getGdbRemoteString())
    // HARDWARE gives monitor reset hardware; the export test shows that CORE gives monitor reset
    // core.
    assertEquals("monitor reset hardware", target.getResetCommand())
  }

  @Test
  fun `command line switches follow the settings`() {
    // With the console off, -e, -z and the -a and -b switches are all absent; a path with a space
    // is quoted; shared gives --shared, and halt false leaves out --halt.
    assertEquals("-p 3333 -cp \"/st/prog bin\" --shared --apid 1 --initialize-reset -s",
                 changed().apply { isConsoleEnabled = false; stm32CubeProgrammerPath = "/st/prog bin" }.gdbServerParameters)
    // With the console on but clock and divider at 0, -e and -z stay while -a and -b are dropped;
    // the speed a new target has adds --frequency 8000.
    assertEquals("-p 61234 -e -z 61235 -cp /st/bin --halt --apid 0 -d --frequency 8000",
                 STLinkDebugTargetParameters().apply {
                   isConsoleEnabled = true
                   cpuClockHz = 0
                   swoClockDiv = 0
                   stm32CubeProgrammerPath = "/st/bin"
                 }.gdbServerParameters)
  }

  @Test
  fun `a server exit code is explained`() {
    val target = STLinkDebugTargetParameters()
    assertEquals("ST-LINK GDB server terminated: no ST-LINK device found", target.getProcessTerminatedMessage(4))
    assertEquals("Connect the ST-LINK probe and check its USB driver.", target.getProcessTerminatedHint(4))
  }

  @Test
  fun `exit codes without a text or hint, and the fixed reset command`() {
    val target = STLinkDebugTargetParameters()
    // Codes with no own text, here 0 and 15, give the general text with the code in it.
    assertEquals(listOf("GDB server exited with code 0", "GDB server exited with code 15"),
                 listOf(target.getProcessTerminatedMessage(0), target.getProcessTerminatedMessage(15)))
    assertEquals("The target was not recognized over SWD. Try JTAG instead.", target.getProcessTerminatedHint(5))
    assertNull(target.getProcessTerminatedHint(3))
    // The reset command is tied to resetStrategy, so setting it directly throws.
    assertFailsWith<UnsupportedOperationException> { target.setResetCommand("monitor halt") }
  }

  @Test
  fun `run and debug tooltips name the configuration and the target`() {
    val target = STLinkDebugTargetParameters().apply { name = "Board" }
    val configuration = object : RunConfiguration {
      override val name = "app"
    }
    val other = object : Executor {
      override val id = "Coverage"
    }
    // Only the run and debug executors get a text; any other executor, here Coverage, gives null.
    assertEquals(listOf("Run app on Board", "Debug app on Board", null),
                 listOf(DefaultRunExecutor(), DefaultDebugExecutor(), other).map { target.getStartActionText(it, configuration) })
  }

  @Test
  fun `an ST-LINK target exports to a generic one`() {
    // The export keeps the name, server path, warm-up and the reset command that the CORE strategy
    // gives.
    val generic = changed().exportToGenericDebugTargetParameters(project)
    assertIs<GenericDebugTargetParameters>(generic)
    assertEquals(listOf("Board", "/st/ST-LINK_gdbserver", "monitor reset core", "100"),
                 listOf(generic.name, generic.gdbServerExecutable, generic.getResetCommand(), "${generic.warmUpMs}"))
  }
}
