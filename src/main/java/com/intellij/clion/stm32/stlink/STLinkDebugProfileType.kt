/*
 * Registers an ST-LINK kind of debug profile: it supplies the id, display name, icons and state
 * factories, and builds the server, device and debugger settings panels for an STLinkState. Each
 * panel builder turns the state into parameters with asDebugTargetParameters() before handing it
 * to a panel factory. createTabsData makes one PortFieldValidator per set of tabs. The device and
 * debugger panels cast tabsData back to PortFieldValidator, so they expect exactly the object
 * createTabsData returned.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProfileType
import com.intellij.clion.embedded.execution.debugtargets.generic.createGdbDebuggerPanel
import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.clion.stm32.core.icons.ClionStm32CoreIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator

import javax.swing.Icon

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class STLinkDebugProfileType : DebugTargetProfileType<STLinkState> {
  override fun getId(): String = ID

  override fun getName(): String = Stm32Bundle.message("debugProfile.stlink.name")

  /**
   * Fixed text that is not taken from the bundle, unlike getName.
   */
  override fun getDefaultDebugProfileName(): String = "ST-LINK"

  override fun getTileIcon(): Icon = ClionStm32CoreIcons.STM32_24x24

  override fun getListIcon(): Icon = ClionStm32CoreIcons.STM32_16x16

  /**
   * Default and empty states are both a fresh STLinkState, so a new profile and an empty one start
   * out the same.
   */
  override fun createDefaultState() = STLinkState()

  override fun createEmptyState(): STLinkState = STLinkState()

  override fun getServerTabName(): String = Stm32Bundle.message("debugProfile.stlink.server.tabName")

  override fun createTabsData() = PortFieldValidator()

  override fun createServerPanel(project: Project,
                                 disposable: Disposable,
                                 tabsData: Any?,
                                 state: STLinkState,
                                 showDiagnostics: () -> Unit): DialogPanel {
    // Only the project and the converted parameters are used here; disposable, tabsData and
    // showDiagnostics are ignored.
    return createSTLinkPanel(project, state.asDebugTargetParameters())
  }

  override fun createDevicePanel(project: Project,
                                 disposable: Disposable,
                                 tabsData: Any?,
                                 state: STLinkState,
                                 showDiagnostics: () -> Unit): DialogPanel {
    // The unchecked cast throws ClassCastException if tabsData is not the PortFieldValidator made
    // by createTabsData.
    return createDevicePanel(tabsData as PortFieldValidator, state.asDebugTargetParameters())
  }

  /**
   * The ST-LINK GDB panel is wrapped in the generic GDB debugger panel, which also gets the
   * state's gdb settings; the validator and diagnostics callback go to the ST-LINK part.
   */
  override fun createDebuggerPanel(project: Project,
                                   disposable: Disposable,
                                   tabsData: Any?,
                                   state: STLinkState,
                                   showDiagnostics: () -> Unit): DialogPanel =
    createGdbDebuggerPanel(project, disposable, state.gdb,
                           STLinkDebugTargetGdbPanel(project, state.asDebugTargetParameters(), tabsData as PortFieldValidator, showDiagnostics))

  companion object {
    // Returned by getId and used to identify this profile type.
    const val ID = "stlink"
  }
}
