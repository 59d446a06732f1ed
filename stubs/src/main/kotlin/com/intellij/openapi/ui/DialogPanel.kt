// Stand-in for the host IDE: a settings panel and its validation results.
package com.intellij.openapi.ui

import javax.swing.BoxLayout
import javax.swing.JPanel

class ValidationInfo(val message: String) {
  var warning = false
    private set

  fun asWarning() = apply { warning = true }

  /** Warnings never hold back OK in this stand-in. */
  fun withOKEnabled() = this
}

/**
 * A panel built by the UI DSL. Each bound value is shown on creation and on reset, written back on
 * apply and compared by isModified; each validation of its cells counts in validateAll.
 */
class DialogPanel : JPanel() {
  private val resets = mutableListOf<() -> Unit>()
  internal val applies = mutableListOf<() -> Unit>()
  private val modifieds = mutableListOf<() -> Boolean>()
  internal val validations = mutableListOf<() -> ValidationInfo?>()

  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }

  internal fun <V> bind(read: () -> V, write: (V) -> Unit, getter: () -> V, setter: (V) -> Unit) {
    write(getter())
    resets += { write(getter()) }
    applies += { setter(read()) }
    modifieds += { read() != getter() }
  }

  fun reset() = resets.forEach { it() }

  fun apply() = applies.forEach { it() }

  fun isModified() = modifieds.any { it() }

  fun validateAll(): List<ValidationInfo> = validations.mapNotNull { it() }
}
