package com.intellij.clion.stm32.core

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.system.OS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

@Service
class Stm32SettingsState {
  /**
   * The STM32CubeCLT folder chosen by the user; null means the default install root is searched.
   */
  var cubeCLTLocation: String? = null

  suspend fun getOrDetectCubeCLT(): Path? = cubeCLTLocation?.let(Path::of) ?: withContext(Dispatchers.IO) {
    val root = Path.of(when (OS.CURRENT) {
      OS.Windows -> "C:\\ST"
      OS.macOS -> "/opt/ST"
      else -> "/opt/st"
    })
    // The newest installed version wins, compared number by number: 1.16.0 is newer than 1.9.0.
    if (!root.isDirectory()) null
    else root.listDirectoryEntries().filter { it.isDirectory() && it.name.lowercase().startsWith("stm32cubeclt") }
      .maxWithOrNull { a, b -> compareVersions(versionOf(a), versionOf(b)) }
  }

  private fun versionOf(dir: Path) = Regex("\\d+").findAll(dir.name).map { it.value.toInt() }.toList()

  private fun compareVersions(a: List<Int>, b: List<Int>): Int =
    a.zip(b).map { (x, y) -> x.compareTo(y) }.firstOrNull { it != 0 } ?: a.size.compareTo(b.size)

  companion object {
    fun getInstance(): Stm32SettingsState = service()
  }
}
