// Stand-in for the host IDE: its Swing components.
package com.intellij.ui.components

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTabbedPane
import javax.swing.JTextField

class JBCheckBox(text: String) : JCheckBox(text)

open class JBTextField(columns: Int) : JTextField(columns)

class JBTabbedPane : JTabbedPane()

/** An editable drop-down whose list holds the texts entered before. */
class TextFieldWithHistory : JComboBox<String>() {
  init {
    setEditable(true)
    prototypeDisplayValue = "x".repeat(40)
  }

  var text: String
    get() = editor.item?.toString().orEmpty()
    set(value) {
      editor.item = value
    }

  fun addCurrentTextToHistory() {
    val current = text
    if ((0 until itemCount).none { getItemAt(it) == current }) addItem(current)
    text = current
  }

  fun setTextAndAddToHistory(text: String) {
    this.text = text
    addCurrentTextToHistory()
  }
}

open class TextFieldWithHistoryWithBrowseButton(val childComponent: TextFieldWithHistory) : JPanel(BorderLayout()) {
  var text by childComponent::text
}

/**
 * The browse button's chosen file goes through fileChosen, whose result becomes the text.
 */
fun textFieldWithHistoryWithBrowseButton(project: Project?,
                                         fileChooserDescriptor: FileChooserDescriptor,
                                         historyProvider: (() -> List<String>)? = null,
                                         fileChosen: ((VirtualFile) -> String)? = null): TextFieldWithHistoryWithBrowseButton {
  val field = TextFieldWithHistoryWithBrowseButton(TextFieldWithHistory())
  historyProvider?.invoke()?.forEach { field.childComponent.addItem(it) }
  field.text = ""
  val browse = JButton("...")
  browse.addActionListener {
    // This stub opens a plain Swing JFileChooser at the field's text and ignores the project,
    // whereas IntelliJ opens its own file chooser built from the descriptor.
    val chooser = JFileChooser(field.text).apply {
      fileSelectionMode = fileChooserDescriptor.selectionMode
      dialogTitle = fileChooserDescriptor.title
    }
    if (chooser.showOpenDialog(field) == JFileChooser.APPROVE_OPTION) {
      field.text = fileChosen?.invoke(VirtualFile(chooser.selectedFile)) ?: chooser.selectedFile.path
    }
  }
  field.add(field.childComponent, BorderLayout.CENTER)
  field.add(browse, BorderLayout.EAST)
  return field
}
