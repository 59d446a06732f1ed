/*
 * Drives the ST-LINK target editor and the three ST-LINK profile panels through their Swing
 * components, finding each field by the text of its label, and checks what apply writes back into
 * the parameters or the profile state. Every editor works on one Project over a new directory
 * holding board.ioc. Fake tools are made in the first PATH folder and deleted after each test.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.openapi.extensions.extensions
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.TextFieldWithHistoryWithBrowseButton
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import javax.swing.JComboBox
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class EditorTest {
  private val project = Project(projectDir())

  /**
   * Deleting the PATH folder keeps a server made by one test from being found by the next.
   */
  @AfterTest
  fun tearDown() = clearPath()

  private fun editor(parameters: STLinkDebugTargetParameters) =
    parameters.createEditor(NamedDebugTargetConfigurable(project), true)

  @Test
  fun `the target editor shows three tabs, fills in the server and applies`() = runBlocking {
    // This file in the PATH folder is what the editor is expected to find and show as its
    // Executable.
    val server = executable(pathDir, "ST-LINK_gdbserver")
    val parameters = STLinkDebugTargetParameters()
    val editor = editor(parameters)
    val tabs = editor.component.all().filterIsInstance<JBTabbedPane>().single()
    assertEquals(listOf("ST-LINK GDB Server", "Target", "Debugger"), (0 until tabs.tabCount).map(tabs::getTitleAt))
    val executable = editor.component.field("Executable:") as TextFieldWithHistoryWithBrowseButton
    // The test polls every 20 ms because the field is not filled when the editor is built; after 5
    // seconds withTimeout fails the test.
    withTimeout(5000) { while (executable.text.isEmpty()) delay(20) }
    assertEquals(server.toString(), executable.text)

    // The editor counts as modified before any typing, once the server path has been filled in.
    assertTrue(editor.isModified())
    editor.component.text("GDB server port:", "3333")
    editor.component.button("Enable").isSelected = true
    editor.component.text("CPU frequency:", "72")
    // Warnings are allowed here; only entries that are not warnings fail the test.
    assertEquals(emptyList(), editor.apply().filter { !it.warning })
    // The typed frequency 72 is stored as 72000 in cpuClockHz, and the Enable box sets
    // isConsoleEnabled.
    assertEquals(listOf("3333", "true", "72000", server.toString()),
                 listOf("${parameters.gdbServerPort}", "${parameters.isConsoleEnabled}", "${parameters.cpuClockHz}", parameters.gdbServerExecutable))
    assertTrue(!editor.isModified())
  }

  @Test
  fun `the target editor refuses wrong values and warns of odd paths`() {
    val parameters = STLinkDebugTargetParameters().apply {
      gdbServerExecutable = executable(createTempDirectory("tools"), "gdbserver").toString()
      stm32CubeProgrammerPath = createTempDirectory("tools").resolve("programmer").createDirectories().toString()
    }
    val editor = editor(parameters)
    val panel = editor.component
    panel.text("CPU frequency:", "fast")
    panel.text("SWO clock divider:", "0")
    // 61234 is also the GDB server port a new target gets, so the clash shows up once for each of
    // the two fields.
    panel.text("Port:", "61234")
    val problems = editor.apply().map { "${it.warning} ${it.message}" }
    assertEquals(listOf("false Port 61234 is used twice", "true Expected ST-LINK_gdbserver", "true Expected a directory named bin",
                        "false Port 61234 is used twice", "false Please enter a number", "false Please enter a positive number"), problems)
    // With errors present nothing is written, so the divider keeps its default of 16 rather than
    // 0.
    assertEquals(16, parameters.swoClockDiv, "nothing is applied")
  }

  @Test
  fun `the profile panels edit the profile state`() {
    val type = extensions<STLinkDebugProfileType>().single()
    val state = type.createDefaultState()
    val tabsData = type.createTabsData()
    val server = type.createServerPanel(project, {}, tabsData, state) {}
    val device = type.createDevicePanel(project, {}, tabsData, state) {}
    val debugger = type.createDebuggerPanel(project, {}, tabsData, state) {}
    (server.field("Speed:") as JComboBox<*>).selectedItem = "4000"
    device.text("Access port ID:", "2")
    debugger.text("GDB server port:", "4444")
    // Each panel is applied so that its edit reaches the shared state before the check.
    listOf(server, device, debugger).forEach { it.apply() }
    assertEquals(listOf("4000", "2", "4444"), listOf(state.server.stLinkFrequencyKHz, "${state.device.apID}", "${state.gdb.gdbServerPort}"))
  }
}
