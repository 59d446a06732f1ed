// Stand-in for the host IDE: its part in opening a project with this plug-in, printing the debug
// targets or profiles, showing their settings and starting the GDB server.
// Usage: <project dir> [--profiles] [settings|debug]
package host

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileInitService
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProfileType
import com.intellij.clion.embedded.execution.debugtargets.GdbClientState
import com.intellij.clion.stm32.stlink.STLinkDebugTargetParameters
import com.intellij.clion.stm32.stlink.STLinkDebugTargetsProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.extensions
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTabbedPane
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jdom.Element
import org.jdom.output.Format
import org.jdom.output.XMLOutputter
import java.awt.BorderLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.nio.file.Path
import java.util.UUID
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JOptionPane
import javax.swing.JPanel

fun main(args: Array<String>) = runBlocking {
  val dir = args.firstOrNull { !it.startsWith("--") } ?: error("Usage: <project dir> [--profiles] [settings|debug]")
  val project = openProject(Path.of(dir).toAbsolutePath().toString(), "--profiles" in args)
  printSettings(project)
  if ("settings" in args) showSettings(project)
  if ("debug" in args) debug(project)
}

/**
 * Opens a project as the host does: its saved debug targets are loaded, the debug profiles are
 * initialized, and then every post-startup activity runs.
 */
suspend fun openProject(basePath: String, profiles: Boolean): Project {
  CidrDebugProfileManager.getInstance().isEnabled = profiles
  val project = Project(basePath)
  project.service<DebugTargetService>()
  CidrDebugProfileInitService.getInstance(project).awaitFinished()
  extensions<ProjectActivity>().forEach { it.execute(project) }
  return project
}

private val profileManager get() = CidrDebugProfileManager.getInstance()

private fun xml(parameters: DebugTargetParametersBase) =
  XMLOutputter(Format.getPrettyFormat()).outputString(parameters.writeExternal(Element("settings")))

private fun printSettings(project: Project) {
  if (profileManager.isEnabled) {
    val current = profileManager.getCurrentDebugProfile(project)
    profileManager.getProjectDebugProfiles(project).forEach {
      println("Debug profile '${it.name}' of type ${it.type.getName()}${if (it === current) " (current)" else ""}:")
      println(xml(parameters(it)))
    }
  }
  else {
    project.service<DebugTargetService>().debugTargets.forEach {
      println(if (it is GenericDebugTarget) xml(it.debugTargetParameters as DebugTargetParametersBase) else "Native debug target")
    }
  }
}

private fun currentProfile(project: Project) =
  profileManager.getCurrentDebugProfile(project) ?: profileManager.getProjectDebugProfiles(project).firstOrNull()
  ?: error("The project has no debug profile")

private fun parameters(profile: CidrDebugProfile) = profile.state.asDebugTargetParameters().apply { name = profile.name }

private fun targets(project: Project) =
  project.service<DebugTargetService>().debugTargets.filterIsInstance<GenericDebugTarget>().map { it.debugTargetParameters }

/** The ST-LINK settings: the current profile's, the project's ST-LINK target, or a new target. */
private fun stLinkParameters(project: Project): STLinkDebugTargetParameters {
  if (profileManager.isEnabled) {
    return parameters(currentProfile(project)) as STLinkDebugTargetParameters
  }
  val provider = extensions<STLinkDebugTargetsProvider>().single()
  return targets(project).filterIsInstance<STLinkDebugTargetParameters>().firstOrNull()
         ?: provider.newDebugTargetParameters(project, provider.getTitle(), UUID.randomUUID().toString()) as STLinkDebugTargetParameters
}

private suspend fun showSettings(project: Project) {
  // The disposable handed to the panels is never disposed in this stub, whereas the IDE disposes a
  // dialog's disposable once that dialog closes.
  val disposable = Disposable {}
  val done = CompletableDeferred<Unit>()
  withContext(Dispatchers.EDT) {
    if (profileManager.isEnabled) {
      val profile = currentProfile(project)
      @Suppress("UNCHECKED_CAST") val type = profile.type as DebugTargetProfileType<GdbClientState>
      val tabsData = type.createTabsData()
      val panels = listOf(
        type.getServerTabName() to type.createServerPanel(project, disposable, tabsData, profile.state) {},
        EmbeddedBundle.message("debug.targets.configurable.tab.target") to type.createDevicePanel(project, disposable, tabsData, profile.state) {},
        EmbeddedBundle.message("debug.targets.configurable.tab.debugger") to type.createDebuggerPanel(project, disposable, tabsData, profile.state) {})
      val tabs = JBTabbedPane()
      panels.forEach { (name, panel) -> tabs.addTab(name, panel) }
      showWindow("Debug profile ${profile.name}", tabs, done) {
        panels.flatMap { it.second.validateAll() }.also { problems ->
          if (problems.all { it.warning }) panels.forEach { it.second.apply() }
        }
      }
    }
    else {
      val targets = targets(project)
      val parameters = stLinkParameters(project)
      val editor = parameters.createEditor(NamedDebugTargetConfigurable(project), parameters !in targets)
      showWindow("Debug target ${parameters.name}", editor.component, done) {
        editor.apply().also { problems ->
          if (problems.all { it.warning }) {
            project.service<DebugTargetService>().debugTargetsUpdated(if (parameters in targets) targets else targets + parameters, parameters.uniqueID)
          }
        }
      }
    }
  }
  done.await()
  printSettings(project)
}

/** OK applies through onOk, which returns the problems found; an error keeps the window open. */
private fun showWindow(title: String, content: JComponent, done: CompletableDeferred<Unit>, onOk: () -> List<ValidationInfo>) {
  // This stub shows the settings in a plain, non-modal JFrame, and the caller waits on done until
  // the window closes; the IDE shows them in a modal dialog instead.
  val frame = JFrame(title)
  val ok = JButton("OK")
  ok.addActionListener {
    val problems = onOk()
    if (problems.isNotEmpty()) JOptionPane.showMessageDialog(frame, problems.joinToString("\n") { it.message })
    if (problems.all { it.warning }) frame.dispose()
  }
  val cancel = JButton("Cancel")
  cancel.addActionListener { frame.dispose() }
  frame.addWindowListener(object : WindowAdapter() {
    override fun windowClosed(e: WindowEvent) {
      done.complete(Unit)
    }
  })
  frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
  frame.add(content, BorderLayout.CENTER)
  frame.add(JPanel().apply { add(ok); add(cancel) }, BorderLayout.SOUTH)
  frame.pack()
  frame.isVisible = true
}

private suspend fun debug(project: Project) {
  val parameters = stLinkParameters(project)
  val configuration = object : RunConfiguration {
    override val name = Path.of(project.basePath).fileName.toString()
  }
  println(parameters.getStartActionText(DefaultRunExecutor(), configuration))
  println(parameters.getStartActionText(DefaultDebugExecutor(), configuration))
  println("Reset command: ${parameters.getResetCommand()}")
  println("GDB remote: ${parameters.getGdbRemoteString()}")
  val command = ParametersListUtil.escape(parameters.gdbServerExecutable) + " " + parameters.gdbServerParameters
  println("Starting: $command")
  // This stub passes the command to sh -c, so the shell splits and expands the server parameters
  // and sh must be present; the IDE starts external tools through GeneralCommandLine without a
  // shell.
  val exitCode = withContext(Dispatchers.IO) { ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor() }
  println(parameters.getProcessTerminatedMessage(exitCode))
  parameters.getProcessTerminatedHint(exitCode)?.let(::println)
}
