// Stand-in for the host IDE: the debug targets of a project, kept in debug-targets.xml in the
// project directory, and the types around them.
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.extensions
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import org.jdom.Document
import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.jdom.output.Format
import org.jdom.output.XMLOutputter
import java.nio.file.Path
import javax.swing.Icon
import kotlin.io.path.exists
import kotlin.io.path.outputStream

interface DebugTargetParameters {
  fun getResetCommand(): String
  fun setResetCommand(resetCommand: String)
  fun getConsoleType(): Console

  enum class Console { NONE, SWO }
}

enum class DebugTargetType { GENERIC, STM32 }

sealed interface DebugTarget

/** The project's own executable, run on this machine; always the first target. */
object NativeDebugTarget : DebugTarget

class GenericDebugTarget(val debugTargetParameters: DebugTargetParameters) : DebugTarget

interface DebugTargetsProvider {
  fun getIcon(): Icon
  fun getTitle(): String
  fun newDebugTargetParameters(project: Project, name: String, newUniqueID: String): DebugTargetParameters
  fun readEntity(element: Element): DebugTargetParametersBase?
}

interface ExportableToGenericDebugTarget {
  fun exportToGenericDebugTargetParameters(project: Project): DebugTargetParameters
}

/** Usage statistics: this stand-in records nothing. */
object DebugTargetsCounterUsagesCollector {
  enum class SourceConvertedToGenericType { STM32 }

  fun logConvertToGeneric(source: SourceConvertedToGenericType) = Unit
}

@Service(Service.Level.PROJECT)
class DebugTargetService(project: Project, val coroutineScope: CoroutineScope) {
  private val file = Path.of(project.basePath, "debug-targets.xml")
  var selectedId: String? = null
    private set
  var debugTargets: List<DebugTarget> = listOf(NativeDebugTarget)
    private set

  init {
    // Each saved target is read by the first registered provider that knows its tag.
    if (file.exists()) {
      val root = SAXBuilder().build(file.toFile()).rootElement
      val providers = extensions<DebugTargetsProvider>()
      selectedId = root.getAttributeValue("selected")
      debugTargets = debugTargets + root.children.filterIsInstance<Element>().mapNotNull { element ->
        providers.firstNotNullOfOrNull { it.readEntity(element) }?.let(::GenericDebugTarget)
      }
    }
  }

  /** Replaces the targets after the native one and saves them with the selected id. */
  fun debugTargetsUpdated(parameters: List<DebugTargetParameters>, selectedId: String?) {
    debugTargets = listOf(NativeDebugTarget) + parameters.map(::GenericDebugTarget)
    this.selectedId = selectedId
    val root = Element("debug-targets")
    selectedId?.let { root.setAttribute("selected", it) }
    parameters.forEach { (it as DebugTargetParametersBase).writeExternal(root) }
    file.outputStream().use { XMLOutputter(Format.getPrettyFormat()).output(Document(root), it) }
  }
}
