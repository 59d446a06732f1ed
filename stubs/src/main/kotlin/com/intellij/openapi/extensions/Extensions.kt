// Stand-in for the host IDE: the extensions that the plug-in descriptors on the class path register.
package com.intellij.openapi.extensions

import org.jdom.Element
import org.jdom.input.SAXBuilder

/** One instance of each class named by an `implementation` in a META-INF/plugin.xml. */
val pluginExtensions: List<Any> by lazy {
  Thread.currentThread().contextClassLoader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
    SAXBuilder().build(url).rootElement.getChildren("extensions").filterIsInstance<Element>()
      .flatMap { it.children.filterIsInstance<Element>() }
      .map { Class.forName(it.getAttributeValue("implementation")).getDeclaredConstructor().newInstance() }
  }
}

inline fun <reified T> extensions(): List<T> = pluginExtensions.filterIsInstance<T>()
