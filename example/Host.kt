// The example: does the host's part for the plug-in, and is how a user starts it.
package example

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.EditorNotificationPanel
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider
import javax.swing.JLabel
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * Parsed once, when this file's class is first loaded, from the plugin.xml found by Project's
 * class loader; if none is found, the stream is null and parse throws.
 */
private val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
  .parse(Project::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml"))

/** The elements named [tag] in the plug-in's descriptor, as the host reads them. */
fun pluginExtensions(tag: String) =
  descriptor.getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

fun main() {
  for (holder in pluginExtensions("statistics.balloonIdsHolder")) {
    // The holder is built by name through its public no-argument constructor, and any failure here
    // is not caught and ends the example.
    val ids = (Class.forName(holder.getAttribute("implementation")).getConstructor().newInstance() as BalloonIdsHolder).getBalloonIds()
    println("balloon ids: $ids")
  }

  val project = Project("example")
  // The local client's session is opened before any plug-in service runs, so lookups for
  // ClientId.localId find it.
  ClientSessionsManager.openProjectSession(project, ClientId.localId)
  val toolWindows = ToolWindowManager.getInstance(project)
  toolWindows.registerToolWindow("Project", JLabel("files"))
  toolWindows.registerToolWindow("Services", JLabel("services"))
  // From here the mode provider reports UNSUPPORTED for Services and SUPPORTED for Project.
  BackendToolWindowModeProvider.markUnsupported("Services")

  // Only services marked preload="true" are created here, as at project open; the rest are created
  // on their first getService.
  for (service in pluginExtensions("projectService").filter { it.getAttribute("preload") == "true" }) {
    val name = service.getAttribute("serviceImplementation")
    try {
      project.getService(Class.forName(name))
    }
    catch (e: Throwable) {
      // The sequence walks the cause chain, so last() is the root cause, or e itself when it has
      // none.
      println("ERROR: plug-in service $name failed: $e, caused by ${generateSequence(e) { it.cause }.last()}")
    }
  }

  val users = UserManager.getInstance(project)
  val guest = ClientId("guest")
  // Property fires only on a change, so this notifies handlers once, before the guest arrives.
  users.sessionEnabled.value = true
  users.followers.add(guest)
  // Subscribers to the project's message bus may change headers here, so the print after it
  // reflects them.
  toolWindows.show("Services")
  printHeaders(toolWindows)
  users.followers.remove(guest)
  // Removing the guest fires the set's handlers again, so this print shows the headers after the
  // follower has gone.
  printHeaders(toolWindows)
  // Runs the project lifetime's termination actions, last registered first.
  project.dispose()
}

private fun printHeaders(toolWindows: ToolWindowManager) {
  for (id in toolWindows.toolWindowIds) {
    // A header that is not an EditorNotificationPanel, or none at all, prints as "no notice".
    val header = (toolWindows.getToolWindow(id) as ToolWindowEx).decorator.headerComponent as? EditorNotificationPanel
    println("$id: ${header?.text ?: "no notice"}")
  }
}
