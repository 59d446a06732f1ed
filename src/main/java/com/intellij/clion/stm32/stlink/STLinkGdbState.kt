/*
 * Extends the common GDB settings with a server port, 61234 by default, under a "gdb" tag.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.debugtargets.generic.GdbState
import com.intellij.util.xmlb.annotations.Tag

@Tag("gdb")
class STLinkGdbState : GdbState() {
  var gdbServerPort by property(61234)
}
