// Stand-in for the host IDE: a list cell renderer that shows a text for each item.
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

fun <T> textListCellRenderer(textExtractor: (T) -> String?): ListCellRenderer<T> {
  val renderer = DefaultListCellRenderer()
  return ListCellRenderer { list: JList<out T>, value: T, index, selected, focused ->
    renderer.getListCellRendererComponent(list, textExtractor(value), index, selected, focused)
  }
}
