// Stand-in for the reactive library's set and property, which are not to be had: only what this project calls.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

open class Signal<T> {
  private val handlers = ArrayList<(T) -> Unit>()

  /** Calls [handler] on each change until [lifetime] ends. */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers += handler
    lifetime.onTermination { handlers -= handler }
  }

  protected fun fire(value: T) = handlers.toList().forEach { it(value) }
}

/** A set that tells its handlers each item added or removed. */
class ViewableSet<T> : Signal<T>() {
  private val items = LinkedHashSet<T>()

  fun isEmpty() = items.isEmpty()

  fun add(item: T) = items.add(item).also { if (it) fire(item) }

  fun remove(item: T) = items.remove(item).also { if (it) fire(item) }
}

/** A value that tells its handlers each new value. */
class Property<T>(initial: T) : Signal<T>() {
  var value = initial
    set(value) {
      if (value != field) {
        field = value
        fire(value)
      }
    }
}

fun Property<Boolean>.whenFalse(lifetime: Lifetime, action: () -> Unit) = advise(lifetime) { if (!it) action() }
