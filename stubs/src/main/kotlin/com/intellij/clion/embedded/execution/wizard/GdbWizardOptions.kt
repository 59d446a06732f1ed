// Stand-in for the host IDE: the options of its GDB server wizard.
package com.intellij.clion.embedded.execution.wizard

class GdbWizardOptions {
  companion object {
    enum class TransportInterface { SWD, JTAG }
  }
}
