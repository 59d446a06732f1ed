// Stand-in for the host IDE's bridge to ST's `cube` bundle tool, which this machine lacks: no
// project is a wrapper project, and resolving a bundle fails, so callers fall through to the
// other ways of finding the tools.
package com.intellij.clion.stm32.wrapper

import com.intellij.openapi.project.Project
import java.nio.file.Path

class CubeBundleCommand(val command: List<String>, val exported: Map<String, String>)

val Project.isCubeWrapperProject: Boolean get() = false

fun resolveCubeBundleLocally(projectDir: Path, command: String): Result<CubeBundleCommand> =
  Result.failure(IllegalStateException("Cannot resolve '$command' for $projectDir: the STM32 cube bundle tool is not installed"))
