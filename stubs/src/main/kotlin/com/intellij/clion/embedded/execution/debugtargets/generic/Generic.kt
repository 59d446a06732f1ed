// Stand-in for the host IDE: generic GDB server targets and the GDB settings of a debug profile.
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetGdbPanel
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.CustomXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.EntityXmliser
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import kotlinx.coroutines.CoroutineScope
import org.jdom.Element

class GenericDebugTargetParameters : DebugTargetParametersBase() {
  override fun getGroupName() = "Generic"

  /**
   * In this stub a generic target has no editor and this call throws; the IDE's generic targets
   * can be edited.
   */
  override fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase<*> =
    throw UnsupportedOperationException("This stand-in has no editor for generic targets")

  override fun clone(name: String, newUniqueID: String) = jDomClone(this, GenericDebugTargetParameters(), newUniqueID, name)

  override fun readExternal(element: Element) = serializer.deserialize(element, this)

  override fun writeExternal(parentElement: Element): Element =
    Element("generic-debug-target").also { serializer.serialize(this, it); parentElement.addContent(it) }

  companion object {
    /**
     * This stub saves only the name, the id and the server executable, so the other settings of a
     * generic target are lost on save and load, unlike in the IDE.
     */
    private val serializer = EntityXmliser<GenericDebugTargetParameters>(mapOf(
      "" to arrayOf(CustomXmlizer.field("name", GenericDebugTargetParameters::name),
                    CustomXmlizer.field("uniqueID", GenericDebugTargetParameters::uniqueID)),
      "gdbserver" to arrayOf(CustomXmlizer.field("exe", GenericDebugTargetParameters::gdbServerExecutable))))

    /** A generic target with the same name, id and common settings as the source. */
    fun cloneToGeneric(source: DebugTargetParametersBase) = GenericDebugTargetParameters().apply {
      name = source.name
      uniqueID = source.uniqueID
      gdbServerExecutable = source.gdbServerExecutable
      downloadType = source.downloadType
      warmUpMs = source.warmUpMs
      isResetBeforeLoad = source.isResetBeforeLoad
      isResetAfterLoad = source.isResetAfterLoad
      setResetCommand(source.getResetCommand())
      debuggerWorkingDir = source.debuggerWorkingDir
      debuggerEnvVars = source.debuggerEnvVars.toMutableMap()
      isDebuggerEnvPassParent = source.isDebuggerEnvPassParent
      debuggerData = source.debuggerData
      gdbConnectionExtendedMode = source.gdbConnectionExtendedMode
      gdbUseConnectionCustomScript = source.gdbUseConnectionCustomScript
      gdbCustomConnectionScript = source.gdbCustomConnectionScript
    }
  }
}

open class GdbState : BaseState() {
  var workingDir by string()
  var env by property(mutableMapOf<String, String>())
  var passSystemEnv by property(true)
  var persistentSession by property(true)
  var useCustomConnectionScript by property(false)
  var customConnectionScript by string()
  var isLiveWatchesEnabled by property(true)
}

/** Validates a component's text; this stand-in validates at once instead of in the background. */
class BackgroundValidation<T>(scope: CoroutineScope, private val text: (T) -> String,
                              private val validate: (String) -> ValidationInfo?) : (T) -> ValidationInfo? {
  override fun invoke(component: T) = validate(text(component))
}

fun createGdbDebuggerPanel(project: Project, disposable: Disposable, gdbState: GdbState,
                           gdbPanel: DebugTargetGdbPanel<*>): DialogPanel = gdbPanel.createPanel()
