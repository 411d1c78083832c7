// Stand-in for the remote backend's tool window modes, which are not to be had: only what this project and its example call.
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import java.util.concurrent.ConcurrentHashMap

enum class BackendToolWindowMode {
  SUPPORTED, UNSUPPORTED;

  val isUnsupported get() = this == UNSUPPORTED
}

object BackendToolWindowModeProvider {
  private val unsupportedIds = ConcurrentHashMap.newKeySet<String>()

  /** For the host: the tool window [toolWindowId] is not shown to remote clients. */
  fun markUnsupported(toolWindowId: String) {
    unsupportedIds += toolWindowId
  }

  @Suppress("UNUSED_PARAMETER")
  fun getBackendToolWindowMode(toolWindowId: String, session: ClientProjectSession) =
    if (toolWindowId in unsupportedIds) BackendToolWindowMode.UNSUPPORTED else BackendToolWindowMode.SUPPORTED
}
