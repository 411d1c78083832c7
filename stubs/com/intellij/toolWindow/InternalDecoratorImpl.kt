// Stand-in for the host IDE's tool window decorator, which is not to be had: only what this project calls.
package com.intellij.toolWindow

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class InternalDecoratorImpl(content: JComponent?) : JPanel(BorderLayout()) {
  init {
    content?.let { add(it, BorderLayout.CENTER) }
  }

  /** Stands above the content. */
  var headerComponent: JComponent? = null
    set(value) {
      field?.let(::remove)
      field = value
      value?.let { add(it, BorderLayout.NORTH) }
      revalidate()
    }
}
