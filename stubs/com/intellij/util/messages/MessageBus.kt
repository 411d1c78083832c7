// Stand-in for the host IDE's message bus, which is not to be had: only what this project calls.
package com.intellij.util.messages

import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String)

class MessageBus {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect() = MessageBusConnection(this)

  /** Hands [event] every handler subscribed to [topic], in the order they subscribed. */
  @Suppress("UNCHECKED_CAST")
  fun <L : Any> publish(topic: Topic<L>, event: (L) -> Unit) {
    subscribers.filter { it.first === topic }.forEach { event(it.second as L) }
  }

  internal fun <L : Any> add(topic: Topic<L>, handler: L) {
    subscribers += topic to handler
  }
}

class MessageBusConnection(private val bus: MessageBus) {
  fun <L : Any> subscribe(topic: Topic<L>, handler: L) = bus.add(topic, handler)
}
