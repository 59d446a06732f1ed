// Stand-in for the host IDE: the UI thread's dispatcher, modality and the application's texts.
package com.intellij.openapi.application

import com.intellij.DynamicBundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Swing

/** This stand-in has no modal dialogs that hold back the UI thread, so every modality is the same. */
class ModalityState private constructor() {
  companion object {
    fun any() = ModalityState()
  }
}

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

object ApplicationBundle : DynamicBundle("messages.ApplicationBundle")
