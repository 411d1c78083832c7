/*
 * Checks the plug-in descriptor against the code, reading it through pluginExtensions so the tests
 * see what the example host sees. The balloon ids holder must report exactly the DisplayId values
 * in declaration order, and the only project services must be UserManager, not preloaded, and the
 * tracker, preloaded.
 */
package com.intellij.cwm.plugin

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.toolWindow.BackendToolwindowUnsupportedNotificationTracker
import com.intellij.cwm.plugin.ui.CWMHostNotifications
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.openapi.project.Project
import example.pluginExtensions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class PluginDescriptorTest {
  @Test
  fun `registered balloon ids holder reports every display id in order`() {
    // single() fails the test when no holder, or more than one, is registered.
    val holder = pluginExtensions("statistics.balloonIdsHolder").single().getAttribute("implementation")
    val ids = (Class.forName(holder).getConstructor().newInstance() as BalloonIdsHolder).getBalloonIds()
    assertEquals(CWMHostNotifications.DisplayId.entries.map { it.value }, ids)
  }

  @Test
  fun `user manager is the project's registered service and the tracker is created at project open`() {
    val services = pluginExtensions("projectService").associate { it.getAttribute("serviceImplementation") to it.getAttribute("preload") }
    assertEquals(mapOf(UserManager::class.java.name to "", BackendToolwindowUnsupportedNotificationTracker::class.java.name to "true"), services)

    val project = Project("test")
    val userManager = UserManager.getInstance(project)
    // Project keeps one instance per class, so the companion lookup and a direct getService must
    // give the same object.
    assertSame(userManager, project.getService(UserManager::class.java))
  }
}
