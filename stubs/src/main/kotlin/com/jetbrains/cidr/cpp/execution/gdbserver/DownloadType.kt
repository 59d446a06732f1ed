// Stand-in for the host IDE: when the program is loaded into the target.
package com.jetbrains.cidr.cpp.execution.gdbserver

enum class DownloadType { ALWAYS, UPDATED_ONLY, NONE }
