// Stand-in for the host IDE's JBUI, which is not to be had: only what this project calls.
package com.intellij.util.ui

import java.awt.Color

object JBUI {
  object CurrentTheme {
    object Validator {
      fun warningBackgroundColor() = Color(0xF5E6C4)
    }
  }
}
