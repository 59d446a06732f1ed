package com.intellij.clion.stm32.core

import com.intellij.openapi.project.Project
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries

object STM32ProjectDetection {
  /**
   * An STM32 project keeps its STM32CubeMX project file (*.ioc) in the project directory.
   */
  fun isSTM32Project(project: Project): Boolean =
    project.guessNioDir()?.takeIf { it.isDirectory() }?.listDirectoryEntries()?.any { it.extension == "ioc" } == true
}

fun Project.guessNioDir(): Path? = Path.of(basePath)
