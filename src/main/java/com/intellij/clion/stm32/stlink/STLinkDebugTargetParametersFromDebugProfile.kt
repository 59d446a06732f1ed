/*
 * Presents an STLinkState as STLinkDebugTargetParameters by delegating each overridden property to
 * a property reference on the state's server, device or gdb section, so every read and write goes
 * straight to that state and nothing is stored here. Several properties go through orEmpty()
 * adapters instead of binding the reference directly.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import com.intellij.clion.embedded.orEmpty
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType

/**
 * A shim property to DebugTarget parameter.
 */
class STLinkDebugTargetParametersFromDebugProfile(val state: STLinkState) : STLinkDebugTargetParameters() {
  override var gdbServerExecutable by state.server::executable.orEmpty()
  override var stm32CubeProgrammerPath by state.server::stm32CubeProgrammerPath.orEmpty()
  override var interfaceType: GdbWizardOptions.Companion.TransportInterface by state.server::interfaceType
  override var stLinkFrequencyKHz by state.server::stLinkFrequencyKHz.orEmpty()
  override var downloadType: DownloadType by state.device::downloadType
  override var warmUpMs: Int by state.device::warmUpMs
  override var isConsoleEnabled: Boolean by state.device::isConsoleEnabled
  override var consolePort: Int by state.device::consolePort
  override var cpuClockHz: Int by state.device::cpuClockHz
  override var swoClockDiv: Int by state.device::swoClockDiv
  override var resetStrategy: STResetStrategy by state.device::resetStrategy
  override var connectUnderReset: Boolean by state.device::connectUnderReset
  override var isResetBeforeLoad: Boolean by state.device::isResetBeforeLoad
  override var isResetAfterLoad: Boolean by state.device::isResetAfterLoad
  override var shared: Boolean by state.device::shared
  override var halt: Boolean by state.device::halt
  override var apID: Int by state.device::apID
  override var verify: Boolean by state.device::verify
  override var debuggerWorkingDir by state.gdb::workingDir.orEmpty()
  /**
   * The getter hands back the state's own map, but the setter stores a fresh mutable copy, so
   * later edits to the assigned map do not reach the state.
   */
  override var debuggerEnvVars
    get() = state.gdb.env
    set(v) { state.gdb.env = v.toMutableMap() }
  override var isDebuggerEnvPassParent by state.gdb::passSystemEnv
  /**
   * Setting extended mode writes the gdb section's persistentSession flag.
   */
  override var gdbConnectionExtendedMode by state.gdb::persistentSession
  /**
   * The port lives in the gdb section, not the server section.
   */
  override var gdbServerPort: Int by state.gdb::gdbServerPort
  override var gdbUseConnectionCustomScript: Boolean by state.gdb::useCustomConnectionScript
  override var gdbCustomConnectionScript by state.gdb::customConnectionScript.orEmpty()
  override var isLiveWatchesEnabled: Boolean by state.gdb::isLiveWatchesEnabled
}
