/*
 * Gathers the server, device and GDB settings into one saved client state and turns them into
 * debug target parameters.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.debugtargets.GdbClientState
import com.intellij.clion.embedded.execution.debugtargets.generic.GdbState
import com.intellij.util.xmlb.annotations.Property

class STLinkState : GdbClientState() {
  /**
   * Because surroundWithTag is off, each child is written under its own tag ("server", "device",
   * "gdb") with no extra wrapper.
   */
  @get:Property(surroundWithTag = false)
  var server by property(STLinkServerState())

  @get:Property(surroundWithTag = false)
  var device by property(STLinkDeviceState())

  @get:Property(surroundWithTag = false)
  var gdb by property(STLinkGdbState())

  /**
   * Returns the same gdb object, typed as the generic GdbState base.
   */
  val gdbState: GdbState get() = gdb

  override fun asDebugTargetParameters(): STLinkDebugTargetParameters = STLinkDebugTargetParametersFromDebugProfile(this)
}
