// Stand-in for the host IDE: a file of the file system.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(private val file: File) {
  val name: String get() = file.name
  val path: String get() = file.path
  val isDirectory: Boolean get() = file.isDirectory
  val parent: VirtualFile get() = VirtualFile(file.absoluteFile.parentFile)

  fun findChild(name: String): VirtualFile? = File(file, name).takeIf { it.exists() }?.let(::VirtualFile)
}

val VirtualFile.isFile: Boolean get() = !isDirectory
