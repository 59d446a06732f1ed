// Stand-in for the host IDE: the texts of its run and debug UI.
package com.jetbrains.cidr.cpp

import com.intellij.DynamicBundle

object CLionExecutionBundle : DynamicBundle("messages.CLionExecutionBundle")
