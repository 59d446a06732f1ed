/*
 * Holds the saved per-device settings for an ST-Link debug target, written under a "device" XML
 * tag. Each property is a BaseState delegate, and its argument is the default used when nothing is
 * stored.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType

@Tag("device")
class STLinkDeviceState : BaseState() {
  var downloadType by enum(DownloadType.ALWAYS)

  var warmUpMs by property(500)

  var isConsoleEnabled by property(false)

  var consolePort by property(61235)

  var cpuClockHz by property(32000000)

  var swoClockDiv by property(16)

  var resetStrategy by enum(STResetStrategy.SOFTWARE)

  var connectUnderReset by property(false)

  var isResetBeforeLoad by property(false)

  var isResetAfterLoad by property(true)

  var shared by property(false)

  var halt by property(true)

  var apID by property(0)

  var verify by property(false)
}
