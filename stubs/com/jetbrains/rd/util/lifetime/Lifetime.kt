// Stand-in for the reactive library's lifetime, which is not to be had: only what this project calls.
package com.jetbrains.rd.util.lifetime

class Lifetime {
  private val terminationActions = ArrayList<() -> Unit>()

  fun onTermination(action: () -> Unit) {
    terminationActions += action
  }

  /** Runs the termination actions, last added first. */
  fun terminate() {
    terminationActions.asReversed().forEach { it() }
    terminationActions.clear()
  }
}
