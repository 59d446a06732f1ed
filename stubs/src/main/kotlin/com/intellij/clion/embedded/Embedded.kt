// Stand-in for the host IDE: the embedded plug-in's texts and helpers.
package com.intellij.clion.embedded

import com.intellij.DynamicBundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

object EmbeddedBundle : DynamicBundle("messages.EmbeddedBundle") {
  fun messagePointer(key: String): () -> String = { message(key) }
}

/** A nullable text property seen as a text that is empty where the property is null. */
fun KMutableProperty0<String?>.orEmpty(): ReadWriteProperty<Any?, String> = object : ReadWriteProperty<Any?, String> {
  override fun getValue(thisRef: Any?, property: KProperty<*>) = get().orEmpty()
  override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) = set(value)
}
