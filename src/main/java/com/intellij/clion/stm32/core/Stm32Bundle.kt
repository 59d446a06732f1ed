/*
 * Looks up texts by key in the messages.Stm32Bundle resource bundle.
 */
package com.intellij.clion.stm32.core

import com.intellij.DynamicBundle

object Stm32Bundle : DynamicBundle("messages.Stm32Bundle")
