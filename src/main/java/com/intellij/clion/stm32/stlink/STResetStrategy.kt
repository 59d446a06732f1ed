/*
 * Lists the three reset strategies a device can use; STLinkDeviceState defaults to SOFTWARE.
 */
package com.intellij.clion.stm32.stlink

enum class STResetStrategy {
  SOFTWARE, HARDWARE, CORE
}
