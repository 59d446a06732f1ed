/*
 * Adds the ST-LINK connection settings to the shared GDB panel of a debug target.
 * connectionSettings first lays out the base class's persistent-session settings and then adds one
 * label-aligned row. That row holds a six-column integer field bound to gdbServerPort and checked
 * by the PortFieldValidator that was passed in.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetGdbPanel
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.columns
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator

class STLinkDebugTargetGdbPanel(project: Project, debugTargetParameters: STLinkDebugTargetParameters,
                                val portValidator: PortFieldValidator,
                                diagnosticsCallBack: () -> Any) : DebugTargetGdbPanel<STLinkDebugTargetParameters>(project, debugTargetParameters, diagnosticsCallBack)  {
  override fun connectionSettings(panel: Panel) {
    persistentSessionSettings(panel)

    // Components that share this width-group name are given the same width.
    val generalGdbGroup = "ST_LINK_GDB_GROUP"
    panel.row {
      // Because of bindIntText, applying the panel writes the entered integer into gdbServerPort,
      // the port that the gdbserver -p switch and the tcp remote string are built from.
      PortFieldValidator.portValidation(
        intTextField()
          .label(EmbeddedBundle.message("label.gdbserver.port"))
          .columns(6)
          .widthGroup(generalGdbGroup)
          .bindIntText(debugTargetParameters::gdbServerPort),
        portValidator)
    }.layout(RowLayout.LABEL_ALIGNED)
  }
}
