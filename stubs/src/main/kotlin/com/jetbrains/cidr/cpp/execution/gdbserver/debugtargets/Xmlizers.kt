// Stand-in for the host IDE: writes the fields of a debug target into XML and reads them back.
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import org.jdom.Element
import kotlin.reflect.KMutableProperty1

/**
 * Each section holds its fields: the section "" is the element itself, any other is a child
 * element of that name, left out when it holds nothing.
 */
class EntityXmliser<T>(private val sections: Map<String, Array<out CustomXmlizer<T>>>) {
  fun serialize(obj: T, element: Element) {
    for ((name, fields) in sections) {
      val section = if (name.isEmpty()) element else Element(name)
      fields.forEach { it.write(obj, section) }
      if (section !== element && (section.attributes.isNotEmpty() || section.children.isNotEmpty())) element.addContent(section)
    }
  }

  fun deserialize(element: Element, obj: T) {
    for ((name, fields) in sections) {
      val section = if (name.isEmpty()) element else element.getChild(name) ?: Element(name)
      fields.forEach { it.read(obj, section) }
    }
  }
}

interface CustomXmlizer<T> {
  fun write(obj: T, element: Element)
  fun read(obj: T, element: Element)

  companion object {
    /**
     * An attribute. A value equal to the default is left out and an absent one reads as the
     * default; with no default the value is always written and an absent one is left as it is.
     */
    fun <T, V> field(name: String, property: KMutableProperty1<T, V>, defaultValue: V? = null) = object : CustomXmlizer<T> {
      override fun write(obj: T, element: Element) {
        val value = property.get(obj)
        if (value != defaultValue) element.setAttribute(name, value.toString())
      }

      override fun read(obj: T, element: Element) {
        val text = element.getAttributeValue(name)
        if (text != null) property.set(obj, parse(text, property.get(obj)))
        else if (defaultValue != null) property.set(obj, defaultValue)
      }
    }

    /** The working directory, executable, environment and further fields of a tool the target runs. */
    fun <T> utilityParameters(workingDir: KMutableProperty1<T, String>,
                              executable: KMutableProperty1<T, String>?,
                              passParentEnvs: KMutableProperty1<T, Boolean>,
                              envs: KMutableProperty1<T, MutableMap<String, String>>,
                              vararg more: CustomXmlizer<T>): Array<CustomXmlizer<T>> =
      listOfNotNull(field("working-dir", workingDir, ""), executable?.let { field("exe", it, "") },
                    field("pass-parent-envs", passParentEnvs, true), EnvsXmlizer(envs), *more).toTypedArray()

    @Suppress("UNCHECKED_CAST")
    private fun <V> parse(text: String, current: V): V = when (current) {
      is Int -> text.toInt()
      is Boolean -> text.toBoolean()
      is Enum<*> -> current.javaClass.enumConstants.first { (it as Enum<*>).name == text }
      else -> text
    } as V
  }
}

private class EnvsXmlizer<T>(private val envs: KMutableProperty1<T, MutableMap<String, String>>) : CustomXmlizer<T> {
  override fun write(obj: T, element: Element) = envs.get(obj).forEach { (name, value) ->
    element.addContent(Element("env").setAttribute("name", name).setAttribute("value", value))
  }

  override fun read(obj: T, element: Element) = envs.set(obj, element.getChildren("env").filterIsInstance<Element>()
    .associateTo(mutableMapOf()) { it.getAttributeValue("name") to it.getAttributeValue("value") })
}

/** The debugger to use, by name; empty for the toolchain's own. */
class DebuggerXmlizer<T>(debuggerData: KMutableProperty1<T, String>) : CustomXmlizer<T> by CustomXmlizer.field("debugger", debuggerData, "")
