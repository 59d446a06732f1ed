// Stand-in for the host IDE: the editor of a debug target and the controls and checks it shares.
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import java.io.File
import javax.swing.JLabel

class NamedDebugTargetConfigurable(val project: Project)

abstract class DebugTargetEditorBase<T : DebugTargetParametersBase>(parentConfigurable: NamedDebugTargetConfigurable,
                                                                   debugTargetParameters: T,
                                                                   newItem: Boolean) {
  private val diagnostics = JLabel()

  /** The rows of editorComponentsRow, with the problems found on all tabs below them. */
  val component: DialogPanel by lazy {
    panel {
      editorComponentsRow(this)
      row { cell(diagnostics) }
    }
  }

  abstract fun getDebugTargetParameters(): T

  protected abstract fun validateEditorComponents(): List<ValidationInfo>

  protected abstract fun applyEditorComponents()

  protected abstract fun editorComponentsRow(panel: Panel)

  open fun isModified(): Boolean = false

  /** The panel, whose problems this editor shows; they are shown when asked for, not as typed. */
  protected fun registerDiagnostics(panel: DialogPanel): DialogPanel = panel

  fun showInterTabDiagnostics(): List<ValidationInfo> =
    validateEditorComponents().also { problems -> diagnostics.text = problems.joinToString("; ") { it.message } }

  /** Applies all tabs unless one holds an error; returns the problems found, warnings included. */
  fun apply(): List<ValidationInfo> = showInterTabDiagnostics().also { problems ->
    if (problems.all { it.warning }) applyEditorComponents()
  }
}

/** Checks port fields: each holds a port from 1 to 65535, and the fields of one validator differ. */
class PortFieldValidator {
  private val fields = mutableListOf<JBTextField>()

  companion object {
    fun portValidation(cell: Cell<JBTextField>, validator: PortFieldValidator): Cell<JBTextField> {
      validator.fields += cell.component
      return cell.validationInfo { field ->
        val port = field.text.trim().toIntOrNull()
        when {
          port == null || port !in 1..65535 -> error("Enter a port from 1 to 65535")
          validator.fields.any { it !== field && it.text.trim().toIntOrNull() == port } -> error("Port $port is used twice")
          else -> null
        }
      }
    }
  }
}

fun Panel.downloadControl(parameters: DebugTargetParametersBase) {
  row("Download executable:") {
    comboBox(DownloadType.entries).bindItem(parameters::downloadType.toNullableProperty())
  }
}

fun Panel.warmupControl(parameters: DebugTargetParametersBase) {
  row("Warm-up time, ms:") {
    intTextField().bindIntText(parameters::warmUpMs)
  }
}

private val histories = HashMap<String, MutableList<String>>()

fun getHistory(key: String): List<String> = histories[key].orEmpty()

/** Puts a value first in the history of this key, and returns it. */
fun saveToHistory(key: String, value: String): String {
  if (value.isNotBlank()) histories.getOrPut(key, ::mutableListOf).apply { remove(value); add(0, value) }
  return value
}

/** An error unless the path names an executable file; a blank path is one only when it is required. */
fun validateExecutablePath(required: Boolean, path: String, notFoundMessage: () -> String): ValidationInfo? {
  val file = File(path)
  return when {
    path.isBlank() -> if (required) ValidationInfo(notFoundMessage()) else null
    !file.isFile -> ValidationInfo(notFoundMessage())
    !file.canExecute() -> ValidationInfo("$path is not executable")
    else -> null
  }
}
