/*
 * Stores how the ST-Link GDB server is launched: executable and programmer paths, the transport
 * interface (SWD by default) and the link frequency, kept as a string defaulting to "8000".
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag

@Tag("server")
class STLinkServerState : BaseState() {
  var executable by string()

  var stm32CubeProgrammerPath by string()

  var interfaceType by enum(GdbWizardOptions.Companion.TransportInterface.SWD)

  var stLinkFrequencyKHz by string("8000")
}
