// Stand-in for the host IDE: a project opened on a directory, with its services and coroutine scope.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

class Project(val basePath: String) : ComponentManager() {
  /** Keys of the one-time activities that have already run in this project. */
  val ranOnce: MutableSet<String> = mutableSetOf()
}
