// Stand-in for the host IDE: a task that runs once per project and key.
package com.intellij.ide.util

import com.intellij.openapi.project.Project

inline fun runOnceForProject(project: Project, id: String, task: () -> Unit) {
  if (synchronized(project.ranOnce) { project.ranOnce.add(id) }) task()
}
