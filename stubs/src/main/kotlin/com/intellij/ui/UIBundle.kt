// Stand-in for the host IDE: the texts of its UI.
package com.intellij.ui

import com.intellij.DynamicBundle

object UIBundle : DynamicBundle("messages.UIBundle")
