package com.intellij.cwm.plugin

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.toolWindow.BackendToolwindowUnsupportedNotificationTracker
import com.intellij.cwm.plugin.ui.CWMHostNotifications
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.openapi.project.Project
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.w3c.dom.Element

class PluginDescriptorTest {
  private val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml"))

  private fun extensions(tag: String) =
    descriptor.getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

  @Test
  fun `registered balloon ids holder reports every display id in order`() {
    val holder = extensions("statistics.balloonIdsHolder").single().getAttribute("implementation")
    val ids = (Class.forName(holder).getConstructor().newInstance() as BalloonIdsHolder).getBalloonIds()
    assertEquals(CWMHostNotifications.DisplayId.entries.map { it.value }, ids)
  }

  @Test
  fun `user manager is the project's registered service and the tracker is created at project open`() {
    val services = extensions("projectService").associate { it.getAttribute("serviceImplementation") to it.getAttribute("preload") }
    assertEquals(mapOf(UserManager::class.java.name to "", BackendToolwindowUnsupportedNotificationTracker::class.java.name to "true"), services)

    val project = Project("test")
    val userManager = UserManager.getInstance(project)
    assertSame(userManager, project.getService(Class.forName(UserManager::class.java.name)))
  }
}
