// Stand-in for the host IDE: the configured C/C++ toolchains; here there is one.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

@Service
class CPPToolchains {
  class Toolchain(val name: String)

  val toolchains: List<Toolchain> = listOf(Toolchain("Default"))

  companion object {
    fun getInstance(): CPPToolchains = service()
  }
}
