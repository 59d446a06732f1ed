// Stand-in for the host IDE: the embedded plug-in's debug targets, their GDB panel and debug
// profile types.
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import org.jdom.Element
import java.util.UUID
import javax.swing.Icon

/** The settings that every debug target run through a GDB server has. */
abstract class DebugTargetParametersBase : DebugTargetParameters {
  open var name = ""
  open var uniqueID = UUID.randomUUID().toString()
  open var gdbServerExecutable = ""
  open var downloadType = DownloadType.ALWAYS
  open var warmUpMs = 0
  open var isResetBeforeLoad = false
  open var isResetAfterLoad = true
  open var debuggerWorkingDir = ""
  open var debuggerEnvVars: MutableMap<String, String> = mutableMapOf()
  open var isDebuggerEnvPassParent = true
  /** The debugger to use, by name; empty for the toolchain's own. */
  open var debuggerData = ""
  open var gdbConnectionExtendedMode = true
  open var gdbUseConnectionCustomScript = false
  open var gdbCustomConnectionScript = ""
  private var resetCommand = "monitor reset"

  override fun getResetCommand() = resetCommand

  override fun setResetCommand(resetCommand: String) {
    this.resetCommand = resetCommand
  }

  override fun getConsoleType() = DebugTargetParameters.Console.NONE

  open fun getFusDebugTargetType() = DebugTargetType.GENERIC

  open fun getProcessTerminatedMessage(exitCode: Int) = "GDB server exited with code $exitCode"

  open fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? = null

  abstract fun getGroupName(): String

  abstract fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase<*>

  protected abstract fun clone(name: String, newUniqueID: String): DebugTargetParametersBase

  abstract fun readExternal(element: Element)

  abstract fun writeExternal(parentElement: Element): Element

  /** Copies source into target through XML, then gives the copy its own id and name. */
  protected fun jDomClone(source: DebugTargetParametersBase, target: DebugTargetParametersBase,
                          newUniqueID: String, name: String): DebugTargetParametersBase {
    target.readExternal(source.writeExternal(Element("clone")))
    target.uniqueID = newUniqueID
    target.name = name
    return target
  }
}

abstract class DebugTargetGdbPanel<T : DebugTargetParametersBase>(project: Project,
                                                                 protected val debugTargetParameters: T,
                                                                 diagnosticsCallBack: () -> Any) {
  abstract fun connectionSettings(panel: Panel)

  protected fun persistentSessionSettings(panel: Panel) {
    panel.row {
      checkBox("Persistent session (extended-remote)").bindSelected(debugTargetParameters::gdbConnectionExtendedMode)
    }
  }

  fun createPanel(): DialogPanel = panel { connectionSettings(this) }
}

/** The settings of a debug profile, seen as the parameters of a debug target. */
abstract class GdbClientState : BaseState() {
  abstract fun asDebugTargetParameters(): DebugTargetParametersBase
}

/** A kind of debug profile for an embedded target, with the panels that edit its state. */
interface DebugTargetProfileType<S : GdbClientState> {
  val isEmbedded: Boolean get() = true

  fun getId(): String
  fun getName(): String
  fun getDefaultDebugProfileName(): String
  fun getTileIcon(): Icon
  fun getListIcon(): Icon
  fun createDefaultState(): S
  fun createEmptyState(): S
  fun getServerTabName(): String
  fun createTabsData(): Any?
  fun createServerPanel(project: Project, disposable: Disposable, tabsData: Any?, state: S, showDiagnostics: () -> Unit): DialogPanel
  fun createDevicePanel(project: Project, disposable: Disposable, tabsData: Any?, state: S, showDiagnostics: () -> Unit): DialogPanel
  fun createDebuggerPanel(project: Project, disposable: Disposable, tabsData: Any?, state: S, showDiagnostics: () -> Unit): DialogPanel
}

/** Copies every setting of a legacy target into a profile state, through the state's target view. */
fun convertGdbServerBasedDebugTarget(state: GdbClientState, parameters: DebugTargetParametersBase,
                                     toolchains: List<CPPToolchains.Toolchain>) {
  state.asDebugTargetParameters().readExternal(parameters.writeExternal(Element("debug-target")))
}

