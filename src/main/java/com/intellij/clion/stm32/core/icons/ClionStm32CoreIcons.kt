package com.intellij.clion.stm32.core.icons

import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * The art is not here yet: both icons are blank, transparent images of their size.
 */
object ClionStm32CoreIcons {
  @JvmField val STM32_16x16: Icon = load("/icons/stm32_16x16.png")
  @JvmField val STM32_24x24: Icon = load("/icons/stm32_24x24.png")

  private fun load(path: String): Icon = ImageIcon(ClionStm32CoreIcons::class.java.getResource(path))
}
