// Stand-in for the host IDE's tool windows, which are not to be had: only what this project and its example call.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import javax.swing.JComponent

class ContentManager(val component: JComponent)

interface ToolWindow {
  val id: String
  val contentManagerIfCreated: ContentManager?
}

class ToolWindowManager(private val project: Project) {
  private val toolWindows = LinkedHashMap<String, ToolWindowEx>()

  val toolWindowIds: Array<String> get() = toolWindows.keys.toTypedArray()

  fun getToolWindow(id: String): ToolWindow? = toolWindows[id]

  /** For the host: a tool window whose decorator holds [content], or none while it is null. */
  fun registerToolWindow(id: String, content: JComponent?) {
    toolWindows[id] = object : ToolWindowEx {
      override val id = id
      override val contentManagerIfCreated = content?.let(::ContentManager)
      override val decorator = InternalDecoratorImpl(content)
    }
  }

  /** For the host: tells the project's subscribers that the tool window [id] is shown. */
  fun show(id: String) {
    val toolWindow = toolWindows.getValue(id)
    project.messageBus.publish(ToolWindowManagerListener.TOPIC) { it.toolWindowShown(toolWindow) }
  }

  companion object {
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
