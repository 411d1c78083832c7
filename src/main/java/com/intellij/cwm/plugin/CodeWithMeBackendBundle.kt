/*
 * Looks up message texts by key in the messages.CodeWithMeBackendBundle resource bundle, and a
 * missing key throws MissingResourceException.
 */
package com.intellij.cwm.plugin

import java.util.ResourceBundle

object CodeWithMeBackendBundle {
  private val bundle = ResourceBundle.getBundle("messages.CodeWithMeBackendBundle")

  fun message(key: String): String = bundle.getString(key)
}
