/*
 * Builds the settings editor for an ST-LINK GDB server debug target as three tabs: ST-LINK server
 * and programmer paths, target device options, and debugger options. All three are bound to one
 * STLinkDebugTargetParameters object, and they are validated, applied and checked for changes
 * together. The companion finds the ST-LINK GDB server executable and the STM32CubeProgrammer bin
 * directory. It tries a CubeCLT install, the PATH and the project's Cube wrapper bundle in
 * priority order and keeps the first hit. When a path field starts empty, detection runs in the
 * DebugTargetService coroutine scope, and the result is written on the EDT only if the field is
 * still blank.
 */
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
import com.intellij.clion.embedded.execution.debugtargets.generic.BackgroundValidation
import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import com.intellij.clion.stm32.core.Stm32Bundle.message
import com.intellij.clion.stm32.stlink.STLinkDebugTargetEditor.Companion.GDBSERVER_EXECUTABLE
import com.intellij.clion.stm32.stlink.STLinkDebugTargetEditor.Companion.PROGRAMMER_BASE_DIR
import com.intellij.clion.stm32.stlink.STLinkDebugTargetEditor.Companion.PROGRAMMER_BIN_DIR
import com.intellij.clion.stm32.stlink.STLinkDebugTargetEditor.Companion.PROGRAMMER_EXECUTABLE
import com.intellij.clion.stm32.stlink.STLinkDebugTargetEditor.Companion.detectSTLinkGDBServerExecutable
import com.intellij.clion.stm32.stlink.STLinkDebugTargetEditor.Companion.detectSTM32CubeProgrammerBin
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.vfs.isFile
import com.intellij.ui.UIBundle
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.textFieldWithHistoryWithBrowseButton
import com.intellij.ui.dsl.builder.*
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.downloadControl
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.getHistory
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.saveToHistory
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.validateExecutablePath
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.warmupControl
import java.nio.file.Files
import kotlin.io.path.name
import kotlinx.coroutines.launch

/**
 * Editor whose three panels all read and write the same debugTargetParameters instance, so apply
 * and isModified only need to go to each panel in turn.
 */
class STLinkDebugTargetEditor(parentConfigurable: NamedDebugTargetConfigurable,
                              private val debugTargetParameters: STLinkDebugTargetParameters,
                              newItem: Boolean) : DebugTargetEditorBase<STLinkDebugTargetParameters>(parentConfigurable,
                                                                                                     debugTargetParameters,
                                                                                                     newItem) {

  /**
   * One validator instance is passed both to the debugger panel and to the SWO port field in the
   * device panel, so both port fields are checked by the same object.
   */
  private val portValidator = PortFieldValidator()

  /**
   * Each panel goes through the base class's registerDiagnostics; the debugger panel also gets
   * showInterTabDiagnostics as a callback.
   */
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
   * Joins the three panels' results; an empty list means every field passed. The order is
   * debugger, ST-LINK, device, which differs from the tab order.
   */
  override fun validateEditorComponents(): List<ValidationInfo> {
    return gdbPanel.validateAll() + stLinkPanel.validateAll() + devicePanel.validateAll()
  }

  /**
   * Each apply writes that panel's bound fields back into debugTargetParameters; the panels bind
   * disjoint properties as shown here.
   */
  override fun applyEditorComponents() {
    gdbPanel.apply()
    stLinkPanel.apply()
    devicePanel.apply()
  }

  /**
   * Short-circuits, so the panels are checked only until one reports a change.
   */
  override fun isModified(): Boolean =
    super.isModified() || gdbPanel.isModified() || stLinkPanel.isModified() || devicePanel.isModified()

  /**
   * Tab order is ST-LINK, Target, Debugger; the resizable row lets the tab pane take extra
   * vertical space.
   */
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
     * Resolves to "ST-LINK_gdbserver.exe" on Windows and "ST-LINK_gdbserver" elsewhere; used for
     * PATH lookup, CubeCLT lookup and the name warning in validation.
     */
    val GDBSERVER_EXECUTABLE = "ST-LINK_gdbserver" + (if (OS.CURRENT == OS.Windows) ".exe" else "")

    private val LOG = Logger.getInstance(STLinkDebugTargetEditor::class.java)

    /**
     * Appended to the CubeCLT root, giving <clt>/STLink-gdb-server/bin/ST-LINK_gdbserver.
     */
    private val GDBSERVER_CLT_RELATIVE_PATH =
      Path.of("STLink-gdb-server", "bin", GDBSERVER_EXECUTABLE)

    /**
     * Same Windows suffix rule as the server name; checked by programmer path validation.
     */
    internal val PROGRAMMER_EXECUTABLE = "STM32_Programmer_CLI" + (if (OS.CURRENT == OS.Windows) ".exe" else "")

    const val PROGRAMMER_BASE_DIR = "STM32CubeProgrammer"
    const val PROGRAMMER_BIN_DIR = "bin"

    /** Path is relative to the user CLT dir. */
    private val PROGRAMMER_CLT_RELATIVE_PATH =
      Path.of(PROGRAMMER_BASE_DIR, PROGRAMMER_BIN_DIR)

    /**
     * The first two are command names passed to resolveCubeBundleLocally; the third is the key
     * read from that bundle's exported environment.
     */
    private const val GDBSERVER_WRAPPER_COMMAND = "stlink-gdbserver"
    private const val PROGRAMMER_WRAPPER_COMMAND = "programmer"
    private const val CUBE_PROGRAMMER_PATH_ENV = "CUBE_PROGRAMMER_PATH"

    /**
     * Lower numbers are tried first. With getWrapperPriority a wrapper project tries wrapper, CLT,
     * PATH; any other project tries CLT, PATH, wrapper.
     */
    private const val CLT_PRIORITY = 1
    private const val PATH_PRIORITY = 2

    /**
     * Null when no CubeCLT is known or detected, or when the file at the expected place is not
     * executable.
     */
    private suspend fun detectCLTGDBServer(): Path? = Stm32SettingsState.getInstance().getOrDetectCubeCLT()
      ?.resolve(GDBSERVER_CLT_RELATIVE_PATH)
      ?.takeIf { it.isExecutable() }

    /**
     * A failed bundle resolution is logged at info level and yields null; otherwise the first
     * element of the bundle's command is taken as the executable path, and an empty command also
     * gives null.
     */
    private suspend fun detectWrapperGDBServer(projectDir: Path): Path? =
      resolveCubeBundleLocally(
        projectDir,
        GDBSERVER_WRAPPER_COMMAND
      ).getOrHandleException(LOG::info)?.command?.firstOrNull()?.let(Paths::get)

    /**
     * Unlike the server lookup, this checks for a directory, because the programmer setting holds
     * the bin directory.
     */
    private suspend fun detectCLTProgrammer(): Path? = Stm32SettingsState.getInstance().getOrDetectCubeCLT()
      ?.resolve(PROGRAMMER_CLT_RELATIVE_PATH)
      ?.takeIf { it.isDirectory() }

    /**
     * Reads the programmer location from the bundle's exported CUBE_PROGRAMMER_PATH variable; a
     * missing key gives null.
     */
    private suspend fun resolveWrapperProgrammer(projectDir: Path): Path? =
      resolveCubeBundleLocally(
        projectDir,
        PROGRAMMER_WRAPPER_COMMAND
      ).getOrHandleException(LOG::info)?.exported?.get(CUBE_PROGRAMMER_PATH_ENV)?.let(Paths::get)

    // Wrapper projects try the wrapper bundle first, other projects try it last.
    private fun getWrapperPriority(project: Project) = if (project.isCubeWrapperProject) 0 else 3

    /**
     * Runs the lookups on the IO dispatcher, since they touch the file system and may resolve the
     * wrapper bundle.
     */
    suspend fun detectSTLinkGDBServerExecutable(project: Project): Path? = withContext(Dispatchers.IO) {
      detectPrioritized(

        CLT_PRIORITY to {
          detectCLTGDBServer()
        },

        PATH_PRIORITY to {
          // A PATH hit is the executable file itself.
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
     * Returns a directory, not an executable, matching what the programmer field stores.
     */
    suspend fun detectSTM32CubeProgrammerBin(project: Project): Path? = withContext(Dispatchers.IO) {
      detectPrioritized(

        CLT_PRIORITY to {
          detectCLTProgrammer()
        },

        PATH_PRIORITY to {
          // The parent of the executable found on PATH is taken as the bin directory.
          PathEnvironmentVariableUtil.findInPath(PROGRAMMER_EXECUTABLE)?.toPath()?.parent
        },

        getWrapperPriority(project) to {
          // A project whose directory cannot be guessed makes this lookup return null, so the
          // search moves on to the next priority.
          project.guessNioDir()?.let {
            resolveWrapperProgrammer(it)
          }
        },
      )
    }

    /**
     * sortedMapOf orders the lookups by ascending priority; firstNotNullOfOrNull stops at the
     * first non-null path, so later lookups never run. A repeated priority would keep only the
     * last lambda, but the values used here (1, 2 and 0 or 3) never repeat.
     */
    private suspend fun detectPrioritized(
      vararg detections: Pair<Int, suspend () -> Path?>
    ): Path? = sortedMapOf(*detections).values.firstNotNullOfOrNull {
      it()
    }

  }

}

/**
 * History keys for the server executable and programmer path fields.
 */
private const val SERVER_PATH_HISTORY_KEY = "cidr.embedded.debugtargets.st.serverPathHistory"
private const val PROGRAMMER_PATH_HISTORY_KEY = "cidr.embedded.debugtargets.st.programmerPathHistory"

/**
 * Device tab: download, warmup, SWO console, reset, multicore and misc options, in that order.
 */
internal fun createDevicePanel(
  portValidator: PortFieldValidator,
  debugTargetParameters: STLinkDebugTargetParameters,
) = panel {
  downloadControl(debugTargetParameters)
  warmupControl(debugTargetParameters)
  consoleControl(portValidator, debugTargetParameters)
  resetControl(debugTargetParameters)
  multicoreControls(debugTargetParameters)
  separator()
  miscControls(debugTargetParameters)
}

/**
 * The AP ID field is a plain int field with no range check here, unlike the SWO fields.
 */
private fun Panel.multicoreControls(debugTargetParameters: STLinkDebugTargetParameters) {
  group(message("stlink.group.label.multicore")) {
    row {
      checkBox(message("stlink.label.shared"))
        .bindSelected(debugTargetParameters::shared)
        .gap(RightGap.COLUMNS)
      intTextField()
        .label(message("stlink.label.apid"))
        .bindIntText(debugTargetParameters::apID)
    }
    row {
      checkBox(message("stlink.label.halt"))
        .bindSelected(debugTargetParameters::halt)
    }
  }
}

private fun Panel.miscControls(debugTargetParameters: STLinkDebugTargetParameters) {
  row {
    checkBox(message("stlink.label.verify.flash.download"))
      .bindSelected(debugTargetParameters::verify)
  }.layout(RowLayout.LABEL_ALIGNED)
}

/**
 * Adds a check to the field: "abc" gives the enter-a-number error, "0" or "-5" gives the
 * positive-number error, and "8" passes.
 */
private fun <T : JBTextField> Cell<T>.validatePositiveInteger(): Cell<T> =
  validationInfo { textField ->
    val integer = textField.text.toIntOrNull()
    when {
      integer == null -> error(UIBundle.message("please.enter.a.number"))
      integer < 1 -> error(EmbeddedBundle.message("please.enter.positive.number"))
      else -> null
    }
  }

/**
 * All SWO fields are enabled only while the Enable checkbox is selected; disabled fields keep
 * their bound values.
 */
private fun Panel.consoleControl(
  portValidator: PortFieldValidator,
  debugTargetParameters: STLinkDebugTargetParameters,
) {
  group(message("stlink.group.label.swo")) {
    // lateinit because the checkbox is created in the first row and then used by enabledIf in the
    // later rows.
    lateinit var swoEnabled: Cell<JBCheckBox>
    // Shared width group so the port, frequency and divider fields line up at one width.
    val swoWidthGroup = "ST_LINK_SWO_GROUP"
    row {
      swoEnabled = checkBox(ApplicationBundle.message("button.enable"))
        .bindSelected(debugTargetParameters::isConsoleEnabled)
    }
    row {
      // The port field is wrapped by portValidation with the shared validator.
      PortFieldValidator.portValidation(
        intTextField()
          .label(EmbeddedBundle.message("label.port"))
          .bindIntText(debugTargetParameters::consolePort)
          .enabledIf(swoEnabled.selected)
          .widthGroup(swoWidthGroup),
        portValidator,
      )
      // The field shows kHz but the setting stores Hz: 72000000 Hz shows as 72000, and entering
      // 48000 stores 48000000. Integer division drops any remainder below 1000 Hz when the value
      // is applied back.
      intTextField()
        .label(message("stlink.label.swo.cpu.frequency"))
        .bindIntText(
          { debugTargetParameters.cpuClockHz / 1000 },
          { debugTargetParameters.cpuClockHz = it * 1000 }
        )
        .enabledIf(swoEnabled.selected)
        .gap(RightGap.SMALL)
        .widthGroup(swoWidthGroup)
        .validatePositiveInteger()
      label(EmbeddedBundle.message("label.unit.khz"))
        .enabledIf(swoEnabled.selected)
    }
      .layout(RowLayout.PARENT_GRID)
    // The divider must be a positive integer; the check is the same as for the CPU frequency.
    row {
      intTextField()
        .label(message("stlink.label.swo.clock.divider"))
        .bindIntText(debugTargetParameters::swoClockDiv)
        .enabledIf(swoEnabled.selected)
        .widthGroup(swoWidthGroup)
        .validatePositiveInteger()
    }
      .layout(RowLayout.PARENT_GRID)
  }
}

/**
 * The combo lists every STResetStrategy entry; a null item renders without text.
 */
private fun Panel.resetControl(debugTargetParameters: STLinkDebugTargetParameters) {
  group(CLionExecutionBundle.message("debug.targets.edit.group.reset")) {
    row {
      comboBox(STResetStrategy.entries, textListCellRenderer {
        when (it) {
          STResetStrategy.SOFTWARE -> message("stlink.reset.strategy.software")
          STResetStrategy.HARDWARE -> message("stlink.reset.strategy.hardware")
          STResetStrategy.CORE -> message("stlink.reset.strategy.core")
          null -> null
        }
      })
        .label(message("stlink.label.reset.type"))
        .bindItem(debugTargetParameters::resetStrategy.toNullableProperty())
      checkBox(message("stlink.reset.connect.under.reset"))
        .bindSelected(debugTargetParameters::connectUnderReset)
    }.layout(RowLayout.PARENT_GRID)
    // Before-download and after-download reset flags are bound through explicit getter and setter
    // lambdas.
    row(CLionExecutionBundle.message("debug.targets.edit.reset.label.reset")) {
      checkBox(CLionExecutionBundle.message("debug.targets.edit.reset.label.before.download"))
        .bindSelected({ debugTargetParameters.isResetBeforeLoad }, { debugTargetParameters.isResetBeforeLoad = it })
      checkBox(CLionExecutionBundle.message("debug.targets.edit.reset.label.after.download"))
        .bindSelected({ debugTargetParameters.isResetAfterLoad }, { debugTargetParameters.isResetAfterLoad = it })
    }.layout(RowLayout.PARENT_GRID)
  }
}

/**
 * An existing regular file is replaced by its parent; any other path, including one that does not
 * exist, is returned as is. For example, ".../bin/STM32_Programmer_CLI" becomes ".../bin". A
 * string that Paths.get cannot parse throws.
 */
private fun getPathDir(pathString: String): String {
  val path = Paths.get(pathString)
  val dirPath = if (Files.isRegularFile(path)) path.parent else path
  return dirPath.toString()
}

internal fun createSTLinkPanel(project: Project, debugTargetParameters: STLinkDebugTargetParameters) = panel {
  // This scope runs both the background validations and the auto-detection below.
  val dialogCoroutineScope = project.service<DebugTargetService>().coroutineScope
  row {
    val serverExecutable = textFieldWithHistoryWithBrowseButton(
      project = project,
      fileChooserDescriptor = FileChooserDescriptorFactory.singleFile()
        .withTitle(message("stlink.dialog.title.st.link.gdb.server.executable")),
      historyProvider = { getHistory(SERVER_PATH_HISTORY_KEY) },
      fileChosen = { saveToHistory(SERVER_PATH_HISTORY_KEY, it.path) },
    )
    // On apply the current text is saved both to the persistent history key and to the combo's own
    // history list.
    cell(serverExecutable)
      .label(EmbeddedBundle.message("debug.targets.edit.label.executable"))
      .align(Align.FILL)
      .resizableColumn()
      .bindText(debugTargetParameters::gdbServerExecutable)
      .onApply {
        saveToHistory(SERVER_PATH_HISTORY_KEY, serverExecutable.text)
        serverExecutable.childComponent.addCurrentTextToHistory()
      }
      .validation(BackgroundValidation(dialogCoroutineScope, { it.text }) { path ->
        var exeValidation = validateExecutablePath(
          true, path,
          EmbeddedBundle.messagePointer("debug.targets.edit.message.gdb.server.not.found")
        )
        // The name check only applies when validateExecutablePath reported nothing, so a not-found
        // error wins over this. The warning keeps OK enabled, so a differently named server can
        // still be saved.
        if (Path.of(path).name != GDBSERVER_EXECUTABLE) {
          exeValidation = exeValidation ?: ValidationInfo(EmbeddedBundle.message("message.expected.name", GDBSERVER_EXECUTABLE))
            .asWarning()
            .withOKEnabled()
        }
        exeValidation
      })
    // Detection starts only if the field is empty when the panel is built. The blank check is
    // repeated on the EDT because the user may have typed a path meanwhile. ModalityState.any lets
    // the update run while the modal dialog is open.
    if (serverExecutable.text.isEmpty()) {
      dialogCoroutineScope.launch {
        val detectedPath = detectSTLinkGDBServerExecutable(project) ?: return@launch
        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          if (serverExecutable.text.isBlank()) {
            serverExecutable.text = detectedPath.toString()
          }
        }
      }
    }
  }
    .layout(RowLayout.LABEL_ALIGNED)
  row {
    // A chosen file is replaced by its folder, and a chosen STM32CubeProgrammer folder by its bin
    // child if one exists, before it goes into history.
    val programmerPath = textFieldWithHistoryWithBrowseButton(
      project = project,
      fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()
        .withTitle(message("stlink.dialog.title.stm32cubeprogrammer.bin.directory")),
      historyProvider = { getHistory(PROGRAMMER_PATH_HISTORY_KEY) },
      fileChosen = {
        var dir = if (it.isFile) it.parent else it
        if (dir.name == PROGRAMMER_BASE_DIR) {
          dir = dir.findChild(PROGRAMMER_BIN_DIR) ?: dir
        }
        saveToHistory(PROGRAMMER_PATH_HISTORY_KEY, dir.path)
      },
    )
    // The setter stores the directory form: choosing ".../bin/STM32_Programmer_CLI" stores
    // ".../bin".
    cell(programmerPath)
      .label(message("stlink.label.programmer"))
      .align(Align.FILL)
      .resizableColumn()
      .bindText(
        getter = { debugTargetParameters.stm32CubeProgrammerPath },
        setter = { debugTargetParameters.stm32CubeProgrammerPath = getPathDir(it) },
      )
      .onApply {
        // Rewrites the visible text to the directory form, so the field matches what the setter
        // stored.
        val dirPath = getPathDir(programmerPath.text)
        programmerPath.childComponent.setTextAndAddToHistory(dirPath)
        saveToHistory(PROGRAMMER_PATH_HISTORY_KEY, programmerPath.text)
      }
      .validation(BackgroundValidation(dialogCoroutineScope, { it.text }) {
        // A file must carry the programmer executable name and a directory must be named bin, or a
        // warning that still allows OK is shown. A path that does not exist gives no message.
        val path = Path.of(it)
        when {
          Files.isRegularFile(path) && path.name != PROGRAMMER_EXECUTABLE -> {
            ValidationInfo(message("stlink.programmer.validation.warning.exe", PROGRAMMER_EXECUTABLE))
              .asWarning()
              .withOKEnabled()
          }
          Files.isRegularFile(path) -> null
          Files.isDirectory(path) && path.name != PROGRAMMER_BIN_DIR -> {
            ValidationInfo(message("stlink.programmer.validation.warning.bin", PROGRAMMER_BIN_DIR))
              .asWarning()
              .withOKEnabled()
          }
          else -> null
        }
      })
    // Same fill-if-still-blank detection as for the server executable, using the programmer bin
    // lookup.
    if (programmerPath.text.isEmpty()) {
      dialogCoroutineScope.launch {
        val detectedPath = detectSTM32CubeProgrammerBin(project) ?: return@launch
        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          if (programmerPath.text.isBlank()) {
            programmerPath.text = detectedPath.toString()
          }
        }
      }
    }
  }
    .layout(RowLayout.LABEL_ALIGNED)
  // The two radio buttons bind to interfaceType through the TransportInterface enum class.
  buttonsGroup {
    row(EmbeddedBundle.message("label.transport.interface")) {
      radioButton(EmbeddedBundle.message("radio.swd"), GdbWizardOptions.Companion.TransportInterface.SWD)
      radioButton(EmbeddedBundle.message("radio.jtag"), GdbWizardOptions.Companion.TransportInterface.JTAG)
    }
  }
    .bind(
      debugTargetParameters::interfaceType.toMutableProperty(),
      GdbWizardOptions.Companion.TransportInterface::class.java,
    )
  // Speeds come from the fixed STLINK_SPEEDS list and are bound as a nullable item.
  row(EmbeddedBundle.message("label.initial.speed")) {
    comboBox(STLINK_SPEEDS)
      .bindItem(debugTargetParameters::stLinkFrequencyKHz.toNullableProperty())
      .gap(RightGap.SMALL)
    label(EmbeddedBundle.message("label.khz"))
  }
    .layout(RowLayout.LABEL_ALIGNED)
}
