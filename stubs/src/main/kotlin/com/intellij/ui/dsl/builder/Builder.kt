// Stand-in for the host IDE: the Kotlin UI DSL, building plain Swing panels. Layout hints are
// accepted and left to Swing's flow layout.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.TextFieldWithHistoryWithBrowseButton
import java.awt.Dimension
import java.awt.FlowLayout
import java.util.Vector
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.JToggleButton
import javax.swing.ListCellRenderer
import javax.swing.border.TitledBorder
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

enum class Align { FILL }

enum class RightGap { SMALL, COLUMNS }

enum class RowLayout { LABEL_ALIGNED, PARENT_GRID }

interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = object : MutableProperty<T> {
  override fun get() = this@toMutableProperty.get()
  override fun set(value: T) = this@toMutableProperty.set(value)
}

/** A null value, shown when nothing is selected, is not written back. */
fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = object : MutableProperty<T?> {
  override fun get() = this@toNullableProperty.get()
  override fun set(value: T?) {
    if (value != null) this@toNullableProperty.set(value)
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it, it).init() }

class Panel internal constructor(internal val dialog: DialogPanel, private val container: JPanel) {
  internal var buttons: ButtonsGroup? = null

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row(this, object : JPanel(FlowLayout(FlowLayout.LEFT)) {
      override fun getMaximumSize() = Dimension(Int.MAX_VALUE, preferredSize.height)
    })
    container.add(row.component)
    label?.let { row.label(it) }
    row.init()
    return row
  }

  fun group(title: String, init: Panel.() -> Unit) {
    val box = JPanel()
    box.layout = BoxLayout(box, BoxLayout.Y_AXIS)
    box.border = TitledBorder(title)
    container.add(box)
    Panel(dialog, box).init()
  }

  fun separator() {
    container.add(JSeparator())
  }

  fun buttonsGroup(init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroup(dialog)
    Panel(dialog, container).also { it.buttons = group }.init()
    return group
  }
}

class Row internal constructor(private val panel: Panel, internal val component: JPanel) {
  fun <T : JComponent> cell(component: T): Cell<T> {
    this.component.add(component)
    return Cell(component, this.component, panel.dialog)
  }

  fun label(text: String) = cell(JLabel(text))

  fun checkBox(text: String) = cell(JBCheckBox(text))

  fun intTextField() = cell(JBTextField(8))

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<JComboBox<T>> =
    cell(JComboBox(Vector(items)).apply { renderer?.let { setRenderer(it) } })

  fun radioButton(text: String, value: Any?): Cell<JRadioButton> =
    cell(JRadioButton(text)).also { panel.buttons!!.add(it.component, value) }

  fun layout(layout: RowLayout) = this

  fun resizableRow() = this
}

class Cell<T : JComponent> internal constructor(val component: T, private val row: JPanel, internal val dialog: DialogPanel) {
  fun label(text: String) = apply { row.add(JLabel(text), row.getComponentZOrder(component)) }

  fun align(align: Align) = this

  fun resizableColumn() = this

  fun gap(rightGap: RightGap) = this

  fun widthGroup(group: String) = this

  fun enabledIf(predicate: ComponentPredicate) = apply {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
  }

  fun onApply(callback: () -> Unit) = apply { dialog.applies += callback }

  fun validationInfo(builder: ValidationInfoBuilder.(T) -> ValidationInfo?) = apply {
    dialog.validations += { ValidationInfoBuilder().builder(component) }
  }

  fun validation(validation: (T) -> ValidationInfo?) = apply { dialog.validations += { validation(component) } }

  internal fun <V> bind(read: () -> V, write: (V) -> Unit, getter: () -> V, setter: (V) -> Unit) =
    apply { dialog.bind(read, write, getter, setter) }
}

class ButtonsGroup internal constructor(private val dialog: DialogPanel) {
  private val group = ButtonGroup()
  private val values = mutableListOf<Pair<JRadioButton, Any?>>()

  internal fun add(button: JRadioButton, value: Any?) {
    group.add(button)
    values += button to value
  }

  fun <T> bind(prop: MutableProperty<T>, type: Class<T>) = apply {
    dialog.bind({ type.cast(values.first { it.first.isSelected }.second) },
                { value -> values.first { it.second == value }.first.isSelected = true },
                prop::get, prop::set)
  }
}

class ValidationInfoBuilder internal constructor() {
  /**
   * The error gets no component in this stub, unlike the IntelliJ UI DSL, whose builder ties the
   * error to the cell's component.
   */
  fun error(message: String) = ValidationInfo(message)
}

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}

val <T : JToggleButton> Cell<T>.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke() = component.isSelected
    override fun addListener(listener: (Boolean) -> Unit) = component.addItemListener { listener(invoke()) }
  }

fun <T : JTextField> Cell<T>.columns(columns: Int) = apply { component.columns = columns }

fun <T : JToggleButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit) =
  bind({ component.isSelected }, { component.isSelected = it }, getter, setter)

fun <T : JToggleButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>) = bindSelected(prop::get, prop::set)

/** Text that is not a number is not written back. */
fun <T : JTextComponent> Cell<T>.bindIntText(getter: () -> Int, setter: (Int) -> Unit) =
  bind({ component.text }, { component.text = it }, { getter().toString() }, { it.toIntOrNull()?.let(setter) })

fun <T : JTextComponent> Cell<T>.bindIntText(prop: KMutableProperty0<Int>) = bindIntText(prop::get, prop::set)

fun <T : TextFieldWithHistoryWithBrowseButton> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit) =
  bind({ component.text }, { component.text = it }, getter, setter)

fun <T : TextFieldWithHistoryWithBrowseButton> Cell<T>.bindText(prop: KMutableProperty0<String>) = bindText(prop::get, prop::set)

@Suppress("UNCHECKED_CAST")
fun <T> Cell<JComboBox<T>>.bindItem(prop: MutableProperty<T?>) =
  bind({ component.selectedItem as T? }, { component.selectedItem = it }, prop::get, prop::set)
