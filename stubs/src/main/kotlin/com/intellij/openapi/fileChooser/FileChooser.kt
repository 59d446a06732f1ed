// Stand-in for the host IDE: what a file chooser may choose, and its title.
package com.intellij.openapi.fileChooser

import javax.swing.JFileChooser

class FileChooserDescriptor(val selectionMode: Int, val title: String? = null) {
  fun withTitle(title: String) = FileChooserDescriptor(selectionMode, title)
}

object FileChooserDescriptorFactory {
  fun singleFile() = FileChooserDescriptor(JFileChooser.FILES_ONLY)
  fun createSingleFileOrFolderDescriptor() = FileChooserDescriptor(JFileChooser.FILES_AND_DIRECTORIES)
}
