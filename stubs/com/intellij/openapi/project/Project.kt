// Stand-in for the host IDE's project, which is not to be had: only what this project calls.
package com.intellij.openapi.project

import com.intellij.util.messages.MessageBus
import com.jetbrains.rd.util.lifetime.Lifetime

class Project(val name: String) {
  val messageBus = MessageBus()
  internal val lifetimeDefinition = Lifetime()
  private val services = HashMap<Class<*>, Any>()

  /** The project's one instance of [serviceClass], created on first use with this project handed to its constructor. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    services.getOrPut(serviceClass) { serviceClass.getConstructor(Project::class.java).newInstance(this) } as T
  }

  fun dispose() = lifetimeDefinition.terminate()
}
