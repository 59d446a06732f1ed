/*
 * Connects ST-LINK targets to the list of debug targets. It creates new
 * STLinkDebugTargetParameters with a given name and unique id, and rebuilds saved ones from XML.
 * readEntity accepts only elements named STLINK_DEBUG_TARGET_TAG, the name writeExternal writes,
 * and returns null for any other element.
 */
package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsProvider

import icons.ClionExecutionIcons

import javax.swing.Icon

import org.jdom.Element

class STLinkDebugTargetsProvider : DebugTargetsProvider {
  /**
   * Looked up once when the provider is constructed and then returned by getIcon.
   */
  private val icon: Icon = ClionExecutionIcons.DebugTargetController

  override fun getIcon(): Icon = icon

  override fun getTitle(): String = Stm32Bundle.message("stlink.groupname")

  override fun newDebugTargetParameters(project: Project, name: String,
                                        newUniqueID: String): DebugTargetParameters {
    // Only the name and the id are set; every other setting keeps its initial value from
    // STLinkDebugTargetParameters.
    return STLinkDebugTargetParameters().apply {
      this.name = name
      uniqueID = newUniqueID
    }
  }

  override fun readEntity(element: Element): DebugTargetParametersBase? {
    // A null result signals that this element does not belong to this provider.
    if (element.name != STLINK_DEBUG_TARGET_TAG) return null
    val params = STLinkDebugTargetParameters()
    params.readExternal(element)
    return params
  }
}
