/*
 * Maps the ST-Link GDB server's numeric exit codes to named constants so a process exit status can
 * be read by name.
 */
package com.intellij.clion.stm32.stlink

enum class STLinkGdbServerExitCode(val code: Int) {
  TARGET_SUCCESS(0),
  TARGET_CONNECT_ERR(1),
  TARGET_DLL_ERR(2),
  TARGET_USB_COMM_ERR(3),
  TARGET_NO_DEVICE(4),
  TARGET_UNKNOWN_MCU_TARGET(5),
  TARGET_FIRMWARE_OLD(6),
  TARGET_RESET_ERR(7),
  TARGET_HELD_UNDER_RESET(8),
  TARGET_NOT_HALTED(9),
  TARGET_CMD_ERR(10),
  TARGET_APP_RESET_ERR(11),
  TARGET_VERSION_ERR(12),
  TARGET_GET_STATUS_ERR(13),
  TARGET_FORCE_HALT_ERR(14),
  TARGET_STLINK_SELECT_REQ(16),
  TARGET_STLINK_SERIAL_NOT_FOUND(17),
  TARGET_DEVICE_UNKNOWN_VENDOR(18),
  TARGET_UNKNOWN_ERR(255);

  companion object {
    /**
     * Scans every constant and returns null for unlisted codes, such as 15 or 19 through 254.
     */
    fun fromCode(code: Int): STLinkGdbServerExitCode? = values().firstOrNull { it.code == code }
  }
}
