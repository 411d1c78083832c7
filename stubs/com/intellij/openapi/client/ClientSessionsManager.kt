// Stand-in for the host IDE's client sessions, which are not to be had: only what this project and its example call.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

class ClientProjectSession(val project: Project, val clientId: ClientId)

class ClientSessionsManager(private val project: Project) {
  private val sessions = HashMap<ClientId, ClientProjectSession>()

  companion object {
    fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? =
      project.getService(ClientSessionsManager::class.java).sessions[clientId]

    /** For the host: opens the session of [clientId] on [project]. */
    fun openProjectSession(project: Project, clientId: ClientId) =
      ClientProjectSession(project, clientId).also { project.getService(ClientSessionsManager::class.java).sessions[clientId] = it }
  }
}
