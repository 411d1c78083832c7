// Stand-in for the host IDE's ClientId, which is not to be had: only what this project and its example call.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    val localId = ClientId("Host")
  }
}
