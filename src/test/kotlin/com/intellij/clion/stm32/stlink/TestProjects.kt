package com.intellij.clion.stm32.stlink

import java.awt.Component
import java.awt.Container
import java.io.File
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.text.JTextComponent
import kotlin.io.path.createDirectories
import kotlin.io.path.createFile
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

/** The first folder on the test JVM's PATH; the build points it at target/path. */
val pathDir: Path = Path.of(System.getenv("PATH").substringBefore(File.pathSeparator))

fun clearPath() {
  pathDir.toFile().deleteRecursively()
}

fun executable(dir: Path, name: String): Path =
  dir.createDirectories().resolve(name).apply { writeText("#!/bin/sh\n"); toFile().setExecutable(true) }

/** A new project directory; with an .ioc file it is an STM32 project. */
fun projectDir(stm32: Boolean = true): String =
  createTempDirectory("stm32").also { if (stm32) it.resolve("board.ioc").createFile() }.toString()

fun Component.all(): Sequence<Component> =
  sequenceOf(this) + ((this as? Container)?.components?.asSequence()?.flatMap { it.all() } ?: emptySequence())

/** The component right after the label with this text. */
fun Container.field(label: String): JComponent {
  val found = all().filterIsInstance<JLabel>().first { it.text == label }
  return found.parent.getComponent(found.parent.getComponentZOrder(found) + 1) as JComponent
}

fun Container.text(label: String, text: String) {
  (field(label) as JTextComponent).text = text
}

fun Container.button(text: String) = all().filterIsInstance<AbstractButton>().first { it.text == text }
