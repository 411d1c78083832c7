// Stand-in for the host IDE's Key, which is not to be had: only what this project calls.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  override fun toString() = name

  companion object {
    fun <T> create(name: String) = Key<T>(name)
  }
}
