package com.intellij.clion.stm32.stlink

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.clion.stm32.core.Stm32SettingsState
import com.intellij.clion.stm32.core.guessNioDir
import com.intellij.clion.stm32.wrapper.isCubeWrapperProject
import com.intellij.clion.stm32.wrapper.resolveCubeBundleLocally
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrHandleException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.isDirectory
import kotlin.io.path.isExecutable

class STLinkDebugTargetEditor(parentConfigurable: NamedDebugTargetConfigurable,
                              private val debugTargetParameters: STLinkDebugTargetParameters,
                              newItem: Boolean) : DebugTargetEditorBase<STLinkDebugTargetParameters>(parentConfigurable,
                                                                                                     debugTargetParameters,
                                                                                                     newItem) {

  /**
   * One validator instance is shared by the GDB and device panels.
   */
  private val portValidator = PortFieldValidator()

  private val gdbPanel = registerDiagnostics(STLinkDebugTargetGdbPanel(parentConfigurable.project,
                                                                       debugTargetParameters,
                                                                       portValidator,
                                                                       this::showInterTabDiagnostics).createPanel())
  private val devicePanel = registerDiagnostics(createDevicePanel(portValidator, debugTargetParameters))
  private val stLinkPanel = registerDiagnostics(createSTLinkPanel(parentConfigurable.project, debugTargetParameters))

  override fun getDebugTargetParameters(): STLinkDebugTargetParameters {
    return debugTargetParameters
  }

  /**
   * Results from all three tabs are combined, so problems on hidden tabs are reported too.
   */
  override fun validateEditorComponents(): List<ValidationInfo> {
    return gdbPanel.validateAll() + stLinkPanel.validateAll() + devicePanel.validateAll()
  }

  override fun applyEditorComponents() {
    gdbPanel.apply()
    stLinkPanel.apply()
    devicePanel.apply()
  }

  override fun isModified(): Boolean =
    super.isModified() || gdbPanel.isModified() || stLinkPanel.isModified() || devicePanel.isModified()

  override fun editorComponentsRow(panel: Panel) {
    panel.row {
        val tabPane = JBTabbedPane()
        tabPane.addTab(Stm32Bundle.message("stlink.gdb.server.tab.name"), stLinkPanel)
        tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.target"), devicePanel)
        tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.debugger"), gdbPanel)
        cell(tabPane)
          .align(Align.FILL)
      }
      .resizableRow()
  }

  companion object {
    /**
     * On Windows this is "ST-LINK_gdbserver.exe". Elsewhere it has no suffix.
     */
    val GDBSERVER_EXECUTABLE = "ST-LINK_gdbserver" + (if (OS.CURRENT == OS.Windows) ".exe" else "")

    private val LOG = Logger.getInstance(STLinkDebugTargetEditor::class.java)

    private val GDBSERVER_CLT_RELATIVE_PATH =
      Path.of("STLink-gdb-server", "bin", GDBSERVER_EXECUTABLE)

    internal val PROGRAMMER_EXECUTABLE = "STM32_Programmer_CLI" + (if (OS.CURRENT == OS.Windows) ".exe" else "")

    const val PROGRAMMER_BASE_DIR = "STM32CubeProgrammer"
    const val PROGRAMMER_BIN_DIR = "bin"

    /** Path is relative to the user CLT dir. */
    private val PROGRAMMER_CLT_RELATIVE_PATH =
      Path.of(PROGRAMMER_BASE_DIR, PROGRAMMER_BIN_DIR)

    private const val GDBSERVER_WRAPPER_COMMAND = "stlink-gdbserver"
    private const val PROGRAMMER_WRAPPER_COMMAND = "programmer"
    private const val CUBE_PROGRAMMER_PATH_ENV = "CUBE_PROGRAMMER_PATH"

    private const val CLT_PRIORITY = 1
    private const val PATH_PRIORITY = 2

    /**
     * Only accepted if the resolved file is executable. Otherwise, the next source is tried.
     */
    private suspend fun detectCLTGDBServer(): Path? = Stm32SettingsState.getInstance().getOrDetectCubeCLT()
      ?.resolve(GDBSERVER_CLT_RELATIVE_PATH)
      ?.takeIf { it.isExecutable() }

    /**
     * A failed bundle resolution is logged at info and gives null, so the next source is tried.
     * The first element of the resolved command is used as the executable path.
     */
    private suspend fun detectWrapperGDBServer(projectDir: Path): Path? =
      resolveCubeBundleLocally(
        projectDir,
        GDBSERVER_WRAPPER_COMMAND
      ).getOrHandleException(LOG::info)?.command?.firstOrNull()?.let(Paths::get)

    private suspend fun detectCLTProgrammer(): Path? = Stm32SettingsState.getInstance().getOrDetectCubeCLT()
      ?.resolve(PROGRAMMER_CLT_RELATIVE_PATH)
      ?.takeIf { it.isDirectory() }

    /**
     * The path comes from the bundle's exported CUBE_PROGRAMMER_PATH variable. It is not checked
     * to be a directory, unlike the CLT result.
     */
    private suspend fun resolveWrapperProgrammer(projectDir: Path): Path? =
      resolveCubeBundleLocally(
        projectDir,
        PROGRAMMER_WRAPPER_COMMAND
      ).getOrHandleException(LOG::info)?.exported?.get(CUBE_PROGRAMMER_PATH_ENV)?.let(Paths::get)

    // Wrapper projects try the wrapper bundle first, other projects try it last.
    private fun getWrapperPriority(project: Project) = if (project.isCubeWrapperProject) 0 else 3

    /**
     * Priorities are 0 for the wrapper bundle in wrapper projects, then CLT (1), then PATH (2),
     * then the wrapper bundle at 3 for other projects. File checks run on Dispatchers.IO.
     */
    suspend fun detectSTLinkGDBServerExecutable(project: Project): Path? = withContext(Dispatchers.IO) {
      detectPrioritized(

        CLT_PRIORITY to {
          detectCLTGDBServer()
        },

        PATH_PRIORITY to {
          PathEnvironmentVariableUtil.findInPath(GDBSERVER_EXECUTABLE)?.toPath()
        },

        getWrapperPriority(project) to {
          project.guessNioDir()?.let {
            detectWrapperGDBServer(it)
          }
        },
      )
    }

    /**
     * Unlike the GDB server lookup, this returns the programmer's bin directory, not the
     * executable itself.
     */
    suspend fun detectSTM32CubeProgrammerBin(project: Project): Path? = withContext(Dispatchers.IO) {
      detectPrioritized(

        CLT_PRIORITY to {
          detectCLTProgrammer()
        },

        PATH_PRIORITY to {
          // Takes the parent so a PATH hit yields the same kind of result as the CLT probe, which
          // is a directory.
          PathEnvironmentVariableUtil.findInPath(PROGRAMMER_EXECUTABLE)?.toPath()?.parent
        },

        getWrapperPriority(project) to {
          project.guessNioDir()?.let {
            resolveWrapperProgrammer(it)
          }
        },
      )
    }

    /**
     * Probes run in ascending priority order and stop at the first non-null path, so
     * lower-priority probes never run once one succeeds. Priorities must be distinct: with
     * sortedMapOf, a later pair with the same key replaces an earlier one.
     */
    private suspend fun detectPrioritized(
      vararg detections: Pair<Int, suspend () -> Path?>
    ): Path? = sortedMapOf(*detections).values.firstNotNullOfOrNull {
      it()
    }

  }

}
