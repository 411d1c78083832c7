package com.intellij.cwm.plugin.ui

object CWMHostNotifications {
  /** Display ids of the notices this plug-in shows a host. */
  enum class DisplayId(val value: String) {
    TOOLWINDOW_UNSUPPORTED("cwm.host.toolwindow.unsupported")
  }
}
