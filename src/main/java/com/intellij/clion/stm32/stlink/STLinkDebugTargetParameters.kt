package com.intellij.clion.stm32.stlink

/**
 * readEntity accepts only XML elements with this tag name.
 */
const val STLINK_DEBUG_TARGET_TAG: String = "stlink-debug-target"

const val STLINK_AUTO_SPEED = "AUTO"

/**
 * AUTO comes first, followed by numeric speeds in ascending order.
 */
val STLINK_SPEEDS: List<String> = listOf(
  STLINK_AUTO_SPEED, "5", "25", "100", "240", "950", "1800", "4000", "8000", "24000"
)
