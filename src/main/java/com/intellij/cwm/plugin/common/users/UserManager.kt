package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableSet

class UserManager(val project: Project) {
  companion object {
    fun getInstance(project: Project): UserManager = project.getService(UserManager::class.java)
  }

  /** The clients now following the host. */
  val followers = ViewableSet<ClientId>()

  /** False until the host's session is on. */
  val sessionEnabled = Property(false)
}
