/*
 * Holds the settings of one ST-LINK debug target and turns them into the gdbserver command line,
 * the GDB remote address and the GDB reset command. The server's exit codes are mapped to
 * localized messages and hints through STLinkGdbServerExitCode. Persistence goes through one
 * static EntityXmliser field table, used by both readExternal and writeExternal, and clone copies
 * through jDomClone. The object can also be converted into generic debug-target parameters.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.clion.embedded.execution.debugtargets.generic.GenericDebugTargetParameters
import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions.Companion.TransportInterface
import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.clion.stm32.stlink.STLinkGdbServerExitCode.*
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.CustomXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebuggerXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.EntityXmliser
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ExportableToGenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import org.jdom.Element

/**
 * writeExternal wraps the settings in an element with this name, and
 * STLinkDebugTargetsProvider.readEntity accepts only elements with this name.
 */
const val STLINK_DEBUG_TARGET_TAG: String = "stlink-debug-target"

/**
 * Special frequency value: when stLinkFrequencyKHz equals it, gdbServerParameters leaves out the
 * --frequency switch.
 */
const val STLINK_AUTO_SPEED = "AUTO"

/**
 * Frequency choices, with AUTO first and the rest in ascending kHz as strings.
 */
val STLINK_SPEEDS: List<String> = listOf(
  STLINK_AUTO_SPEED, "5", "25", "100", "240", "950", "1800", "4000", "8000", "24000"
)

open class STLinkDebugTargetParameters
  : DebugTargetParametersBase(), ExportableToGenericDebugTarget {
  // Used both for the -p switch and for the tcp:localhost port in getGdbRemoteString, so the two
  // always match.
  open var gdbServerPort = 61234
  // When false, none of the SWO switches (-z, -a, -b) is emitted.
  open var isConsoleEnabled = false
  open var consolePort = 61235
  // A value of 0 leaves out the -a switch; the same rule applies to swoClockDiv and -b.
  open var cpuClockHz = 32_000_000
  open var swoClockDiv = 16
  open var stm32CubeProgrammerPath = ""
  open var interfaceType = TransportInterface.SWD
  // Holds a kHz figure as a string, or STLINK_AUTO_SPEED.
  open var stLinkFrequencyKHz: String = "8000"
  open var resetStrategy = STResetStrategy.SOFTWARE
  open var connectUnderReset = false
  open var verify = false
  open var shared = false
  open var halt = true
  // Always emitted as --apid, including the default 0.
  open var apID = 0
  open var isLiveWatchesEnabled = true

  // Known failure codes are wrapped in the "debug.server.terminated" template. A success code, or
  // a code that fromCode cannot map (null), falls back to the base message; the unknown case also
  // logs a warning.
  override fun getProcessTerminatedMessage(exitCode: Int): String {
    val message = when (STLinkGdbServerExitCode.fromCode(exitCode)) {
      TARGET_SUCCESS       -> return super.getProcessTerminatedMessage(exitCode)
      TARGET_CONNECT_ERR   -> Stm32Bundle.message("stlink.exitcode.1.message")
      TARGET_DLL_ERR       -> Stm32Bundle.message("stlink.exitcode.2.message")
      TARGET_USB_COMM_ERR  -> Stm32Bundle.message("stlink.exitcode.3.message")
      TARGET_NO_DEVICE     -> Stm32Bundle.message("stlink.exitcode.4.message")
      TARGET_UNKNOWN_MCU_TARGET -> Stm32Bundle.message("stlink.exitcode.5.message")
      TARGET_FIRMWARE_OLD  -> Stm32Bundle.message("stlink.exitcode.6.message")
      TARGET_RESET_ERR     -> Stm32Bundle.message("stlink.exitcode.7.message")
      TARGET_HELD_UNDER_RESET -> Stm32Bundle.message("stlink.exitcode.8.message")
      TARGET_NOT_HALTED    -> Stm32Bundle.message("stlink.exitcode.9.message")
      TARGET_CMD_ERR       -> Stm32Bundle.message("stlink.exitcode.10.message")
      TARGET_APP_RESET_ERR -> Stm32Bundle.message("stlink.exitcode.11.message")
      TARGET_VERSION_ERR   -> Stm32Bundle.message("stlink.exitcode.12.message")
      TARGET_GET_STATUS_ERR -> Stm32Bundle.message("stlink.exitcode.13.message")
      TARGET_FORCE_HALT_ERR -> Stm32Bundle.message("stlink.exitcode.14.message")
      TARGET_STLINK_SELECT_REQ -> Stm32Bundle.message("stlink.exitcode.16.message")
      TARGET_STLINK_SERIAL_NOT_FOUND -> Stm32Bundle.message("stlink.exitcode.17.message")
      TARGET_DEVICE_UNKNOWN_VENDOR -> Stm32Bundle.message("stlink.exitcode.18.message")
      TARGET_UNKNOWN_ERR   -> Stm32Bundle.message("stlink.exitcode.255.message")
      null -> {
        thisLogger().warn("Unknown exit code $exitCode, use default message")
        return super.getProcessTerminatedMessage(exitCode)
      }
    }
    return Stm32Bundle.message("debug.server.terminated", message)
  }

  // The alternative transport interface, suggested when the target is not recognized
  private fun TransportInterface.other() =
    when (this) {
      TransportInterface.JTAG -> TransportInterface.SWD
      TransportInterface.SWD  -> TransportInterface.JTAG
    }

  // Only some codes have a hint; every other code, including success and unknown codes, gives
  // null. For example, with interfaceType SWD and TARGET_UNKNOWN_MCU_TARGET, the hint receives
  // "SWD" and "JTAG".
  fun getProcessTerminatedHint(exitCode: Int): String? = when (STLinkGdbServerExitCode.fromCode(exitCode)) {
    TARGET_CONNECT_ERR -> Stm32Bundle.message("stlink.exitcode.1.hint")
    TARGET_DLL_ERR     -> Stm32Bundle.message("stlink.exitcode.2.hint")
    TARGET_NO_DEVICE   -> Stm32Bundle.message("stlink.exitcode.4.hint")
    TARGET_UNKNOWN_MCU_TARGET -> Stm32Bundle.message("stlink.exitcode.5.hint", interfaceType.name, interfaceType.other().name)
    TARGET_FIRMWARE_OLD -> Stm32Bundle.message("stlink.exitcode.6.hint")
    TARGET_HELD_UNDER_RESET -> Stm32Bundle.message("stlink.exitcode.8.hint")
    TARGET_STLINK_SELECT_REQ -> Stm32Bundle.message("stlink.exitcode.16.hint")
    TARGET_STLINK_SERIAL_NOT_FOUND -> Stm32Bundle.message("stlink.exitcode.17.hint")
    else -> null
  }

  override fun getGroupName(): String {
    return Stm32Bundle.message("stlink.groupname")
  }

  // Copies every persisted field into a fresh instance through jDomClone and gives it the new name
  // and unique id.
  public override fun clone(name: String, newUniqueID: String): STLinkDebugTargetParameters {
    return jDomClone(this, STLinkDebugTargetParameters(), newUniqueID, name) as STLinkDebugTargetParameters
  }

  override fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase<*> {
    return STLinkDebugTargetEditor(parent, this, newItem)
  }

  // Tooltip text exists only for the standard Run and Debug executors; any other executor gets
  // null.
  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? {
    return when (executor.id) {
      DefaultRunExecutor.EXECUTOR_ID ->
        Stm32Bundle.message("run.tooltip.stlink", configuration.name, this.name)
      DefaultDebugExecutor.EXECUTOR_ID ->
        Stm32Bundle.message("debug.tooltip.stlink", configuration.name, this.name)
      else -> null
    }
  }

  // Builds the SWO part of the command line. For example, console enabled with port 61235, clock
  // 32000000 and divider 16 gives "-z 61235 -a 32000000 -b 16". When the console is disabled it
  // returns an empty string, which gdbServerParameters then drops.
  private val swoSwitches: String
    get() =
      if (!isConsoleEnabled) {
        ""
      }
      else {
        var options = "-z $consolePort"
        if (cpuClockHz != 0) {
          options += " -a $cpuClockHz"
        }
        if (swoClockDiv != 0) {
          options += " -b $swoClockDiv"
        }
        options
      }

  // Each option becomes one list entry, blank entries are filtered out, and the rest are joined
  // with single spaces. With extended mode and the console off and the other defaults, the result
  // is "-p 61234 -cp <escaped path> --halt --apid 0 -d --frequency 8000". The programmer path is
  // escaped so that a path containing spaces stays one argument.
  val gdbServerParameters: String
    get() = listOf(
      "-p $gdbServerPort",
      if (gdbConnectionExtendedMode) "-e" else "",
      swoSwitches,
      "-cp " + ParametersListUtil.escape(stm32CubeProgrammerPath),
      if (halt) "--halt" else "",
      if (shared) "--shared" else "",
      "--apid $apID",
      if (interfaceType == TransportInterface.SWD) "-d" else "",
      if (STLINK_AUTO_SPEED != stLinkFrequencyKHz) "--frequency $stLinkFrequencyKHz" else "",
      if (connectUnderReset) "--initialize-reset" else "",
      if (verify) "-s" else "")
      .filter { it.isNotBlank() }
      .joinToString(separator = " ")

  // The host is always localhost, so GDB connects to the gdbserver started with the -p port.
  fun getGdbRemoteString(): String {
    return "tcp:localhost:$gdbServerPort"
  }

  // The reset command comes only from resetStrategy; the exhaustive when covers HARDWARE, CORE and
  // SOFTWARE.
  override fun getResetCommand(): String = when (resetStrategy) {
    STResetStrategy.HARDWARE -> "monitor reset hardware"
    STResetStrategy.CORE     -> "monitor reset core"
    STResetStrategy.SOFTWARE -> "monitor reset"
  }

  // Writes are rejected so that the reset command cannot drift from resetStrategy; callers must
  // set the strategy instead.
  override fun setResetCommand(resetCommand: String) {
    throw UnsupportedOperationException("Cannot set ST-LINK reset command directly, please use reset strategy instead.")
  }

  // SWO, matching the -z console port switch built in swoSwitches.
  override fun getConsoleType() = DebugTargetParameters.Console.SWO

  override fun getFusDebugTargetType() = DebugTargetType.STM32

  // Fills this object from the same field table that writeExternal uses, so the two stay
  // symmetric.
  public override fun readExternal(element: Element) {
    serializer.deserialize(element, this)
  }

  // Creates the child element, fills it, attaches it to the parent and returns the child rather
  // than the parent.
  public override fun writeExternal(parentElement: Element): Element {
    val element = Element(STLINK_DEBUG_TARGET_TAG)
    serializer.serialize(this, element)
    parentElement.addContent(element)
    return element
  }

  // Conversion is delegated to GenericDebugTargetParameters, and each conversion is recorded in
  // the usage statistics with the STM32 source type.
  override fun exportToGenericDebugTargetParameters(project: Project): DebugTargetParameters {
    val result = GenericDebugTargetParameters.cloneToGeneric(this)
    DebugTargetsCounterUsagesCollector.logConvertToGeneric(DebugTargetsCounterUsagesCollector.SourceConvertedToGenericType.STM32)
    return result
  }

  companion object {
    /**
     * Fields are grouped under the keys ("debugger", "st-link", "swo" and so on), and each field
     * has its own XML name. Renaming a key or a field name changes the format, so settings already
     * saved under the old names are no longer read into these properties.
     */
    private val serializer = EntityXmliser<STLinkDebugTargetParameters>(mapOf(
      "" to arrayOf(
        CustomXmlizer.field("name", STLinkDebugTargetParameters::name),
        CustomXmlizer.field("uniqueID", STLinkDebugTargetParameters::uniqueID)
      ),
      "debugger" to CustomXmlizer.utilityParameters(
        STLinkDebugTargetParameters::debuggerWorkingDir,
        null,
        STLinkDebugTargetParameters::isDebuggerEnvPassParent,
        STLinkDebugTargetParameters::debuggerEnvVars,
        DebuggerXmlizer(STLinkDebugTargetParameters::debuggerData),
        CustomXmlizer.field("live-watches-enabled", STLinkDebugTargetParameters::isLiveWatchesEnabled, true)
      ),
      "gdbserver" to arrayOf(
        CustomXmlizer.field("exe", STLinkDebugTargetParameters::gdbServerExecutable),
        CustomXmlizer.field("programmer", STLinkDebugTargetParameters::stm32CubeProgrammerPath)
      ),
      "st-link" to arrayOf(
        CustomXmlizer.field("frequency", STLinkDebugTargetParameters::stLinkFrequencyKHz, "8000"),
        CustomXmlizer.field("shared", STLinkDebugTargetParameters::shared, false),
        CustomXmlizer.field("ap-id", STLinkDebugTargetParameters::apID, 0)
      ),
      "device" to arrayOf(
        CustomXmlizer.field("interface", STLinkDebugTargetParameters::interfaceType, TransportInterface.JTAG),
        CustomXmlizer.field("reset-strategy", STLinkDebugTargetParameters::resetStrategy, STResetStrategy.SOFTWARE),
        CustomXmlizer.field("connect-under-reset", STLinkDebugTargetParameters::connectUnderReset, false),
        CustomXmlizer.field("reset-before", STLinkDebugTargetParameters::isResetBeforeLoad, false),
        CustomXmlizer.field("reset-after", STLinkDebugTargetParameters::isResetAfterLoad, true),
        CustomXmlizer.field("verify", STLinkDebugTargetParameters::verify, false),
        CustomXmlizer.field("download-type", STLinkDebugTargetParameters::downloadType, DownloadType.ALWAYS),
        CustomXmlizer.field("halt", STLinkDebugTargetParameters::halt, true)
      ),
      "connection" to arrayOf(
        CustomXmlizer.field("extended-remote", STLinkDebugTargetParameters::gdbConnectionExtendedMode, true),
        CustomXmlizer.field("use-custom-script", STLinkDebugTargetParameters::gdbUseConnectionCustomScript, false),
        CustomXmlizer.field("port", STLinkDebugTargetParameters::gdbServerPort, -1),
        CustomXmlizer.field("custom-script", STLinkDebugTargetParameters::gdbCustomConnectionScript, ""),
        CustomXmlizer.field("warmup-ms", STLinkDebugTargetParameters::warmUpMs, 0)
      ),
      "swo" to arrayOf(
        CustomXmlizer.field("enabled", STLinkDebugTargetParameters::isConsoleEnabled, true),
        CustomXmlizer.field("cpu-freq", STLinkDebugTargetParameters::cpuClockHz, 32_000_000),
        CustomXmlizer.field("clock-div", STLinkDebugTargetParameters::swoClockDiv, 16),
        CustomXmlizer.field("port", STLinkDebugTargetParameters::consolePort, -1)
      )
    ))
  }
}
