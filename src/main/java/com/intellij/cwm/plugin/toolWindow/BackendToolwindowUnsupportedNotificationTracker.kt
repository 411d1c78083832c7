/*
 * Shows a warning banner in the header of tool windows whose backend tool window mode is
 * unsupported, but only while the project has followers. A tool window manager listener covers
 * windows shown later, and a subscription to the followers collection adds banners to every
 * eligible window when the first follower appears and removes them when the last one leaves.
 * Closing a banner stores a true flag under KEY on that window's decorator, so the banner is not
 * added again until the session is disabled and the flags are cleared. String constants, including
 * KEY's name and the message keys, come from the companion's string table through decryptString.
 */
package com.intellij.cwm.plugin.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider

/**
 * Does all its work in init, so creating an instance is enough to start tracking for the given
 * project.
 */
class BackendToolwindowUnsupportedNotificationTracker(val project: Project) {
  companion object {
    // Encrypted string constants, decoded when the class is loaded
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * Cache of results from decryptString, with the same eight slots as the string table, so each
     * entry is decoded at most once.
     */
    private val decryptedStrings = arrayOfNulls<String>(8)

    /**
     * Set to true on an InternalDecoratorImpl as a client property once the user closes the banner
     * there; addNotification checks it and the session-end handler removes it.
     */
    val KEY: Key<Boolean> = Key.create(decryptString(191362200 - 5563, -191362200 - -15553, 90623618587048L.toInt()))

    /**
     * Fills the table from two segments: the first call returns the next free slot, and the second
     * call starts writing at that slot.
     */
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(8)
      var count = 0
      count = decodeSegment("", 7, 123, table, count)
      decodeSegment("", 30, 99, table, count)
      return table
    }

    // Splits a segment into chunks; the char after each chunk holds the length of the next one
    private fun decodeSegment(data: String, firstLength: Int, seed: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var position = 0
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          val mask = when (j % 7) {
            0 -> 54
            1 -> 60
            2 -> 114
            3 -> 49
            4 -> 27
            5 -> 54
            else -> 114
          }
          chars[j] = (chars[j].code xor (seed xor mask)).toChar()
        }
        table[count++] = String(chars).intern()
        position += length
        // Stops once the read position reaches the end of the data, so the last chunk has no
        // length character after it.
        if (position >= data.length) {
          return count
        }
        length = data[position].code
        position++
      }
    }

    /**
     * Converts the first two arguments and salt into a table index and two 8-bit keys, then
     * decodes the stored string and caches it for later calls.
     */
    private fun decryptString(selector: Int, keyBits: Int, salt: Int): String {
      // The index is the low 16 bits of selector xor salt xor a fixed constant; it must land in
      // 0..7, or the array access throws.
      val index = (selector xor salt xor 0xffffc773.toInt()) and 0xffff
      val cached = decryptedStrings[index]
      if (cached != null) {
        return cached
      }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The low byte of the stored string's first character picks the base value that is
      // subtracted from both keys.
      val base = when (chars[0].code and 0xff) {
        0 -> 93
        1 -> 50
        2 -> 101
        3 -> 58
        4 -> 244
        5 -> 248
        6 -> 15
        7 -> 146
        8 -> 94
        9 -> 245
        10 -> 102
        11 -> 242
        12 -> 118
        13 -> 137
        14 -> 84
        15 -> 67
        16 -> 34
        17 -> 234
        18 -> 136
        19 -> 4
        20 -> 193
        21 -> 30
        22 -> 176
        23 -> 24
        24 -> 197
        25 -> 116
        26 -> 186
        27 -> 200
        28 -> 56
        29 -> 222
        30 -> 238
        31 -> 39
        32 -> 12
        33 -> 8
        34 -> 28
        35 -> 133
        36 -> 214
        37 -> 254
        38 -> 184
        39 -> 115
        40 -> 42
        41 -> 49
        42 -> 107
        43 -> 147
        44 -> 53
        45 -> 32
        46 -> 99
        47 -> 144
        48 -> 246
        49 -> 20
        50 -> 251
        51 -> 226
        52 -> 149
        53 -> 55
        54 -> 91
        55 -> 129
        56 -> 26
        57 -> 207
        58 -> 46
        59 -> 187
        60 -> 190
        61 -> 44
        62 -> 160
        63 -> 127
        64 -> 170
        65 -> 247
        66 -> 109
        67 -> 216
        68 -> 108
        69 -> 230
        70 -> 201
        71 -> 156
        72 -> 163
        73 -> 25
        74 -> 3
        75 -> 141
        76 -> 253
        77 -> 150
        78 -> 135
        79 -> 70
        80 -> 120
        81 -> 0
        82 -> 167
        83 -> 111
        84 -> 51
        85 -> 11
        86 -> 179
        87 -> 194
        88 -> 86
        89 -> 219
        90 -> 191
        91 -> 17
        92 -> 148
        93 -> 87
        94 -> 75
        95 -> 113
        96 -> 221
        97 -> 74
        98 -> 85
        99 -> 63
        100 -> 224
        101 -> 233
        102 -> 41
        103 -> 139
        104 -> 88
        105 -> 61
        106 -> 90
        107 -> 225
        108 -> 65
        109 -> 126
        110 -> 153
        111 -> 45
        112 -> 112
        113 -> 47
        114 -> 185
        115 -> 213
        116 -> 14
        117 -> 155
        118 -> 62
        119 -> 76
        120 -> 195
        121 -> 223
        122 -> 69
        123 -> 189
        124 -> 169
        125 -> 208
        126 -> 210
        127 -> 2
        128 -> 78
        129 -> 114
        130 -> 21
        131 -> 188
        132 -> 73
        133 -> 43
        134 -> 162
        135 -> 9
        136 -> 122
        137 -> 211
        138 -> 181
        139 -> 204
        140 -> 237
        141 -> 203
        142 -> 172
        143 -> 54
        144 -> 7
        145 -> 80
        146 -> 175
        147 -> 16
        148 -> 103
        149 -> 52
        150 -> 128
        151 -> 140
        152 -> 132
        153 -> 106
        154 -> 125
        155 -> 252
        156 -> 164
        157 -> 212
        158 -> 40
        159 -> 173
        160 -> 177
        161 -> 36
        162 -> 92
        163 -> 183
        164 -> 105
        165 -> 35
        166 -> 198
        167 -> 81
        168 -> 151
        169 -> 157
        170 -> 232
        171 -> 96
        172 -> 138
        173 -> 89
        174 -> 37
        175 -> 143
        176 -> 31
        177 -> 192
        178 -> 231
        179 -> 22
        180 -> 243
        181 -> 215
        182 -> 158
        183 -> 171
        184 -> 5
        185 -> 130
        186 -> 83
        187 -> 249
        188 -> 218
        189 -> 250
        190 -> 206
        191 -> 131
        192 -> 178
        193 -> 68
        194 -> 174
        195 -> 19
        196 -> 71
        197 -> 202
        198 -> 104
        199 -> 166
        200 -> 134
        201 -> 38
        202 -> 227
        203 -> 228
        204 -> 1
        205 -> 220
        206 -> 235
        207 -> 82
        208 -> 159
        209 -> 77
        210 -> 117
        211 -> 10
        212 -> 100
        213 -> 217
        214 -> 23
        215 -> 180
        216 -> 124
        217 -> 152
        218 -> 33
        219 -> 48
        220 -> 255
        221 -> 27
        222 -> 6
        223 -> 119
        224 -> 168
        225 -> 154
        226 -> 165
        227 -> 229
        228 -> 110
        229 -> 66
        230 -> 121
        231 -> 98
        232 -> 123
        233 -> 29
        234 -> 236
        235 -> 97
        236 -> 18
        237 -> 241
        238 -> 60
        239 -> 13
        240 -> 196
        241 -> 209
        242 -> 142
        243 -> 240
        244 -> 57
        245 -> 145
        246 -> 95
        247 -> 59
        248 -> 72
        249 -> 205
        250 -> 182
        251 -> 64
        252 -> 199
        253 -> 79
        254 -> 239
        else -> 161
      }
      val mixed = keyBits xor salt
      // Negative differences are wrapped into 0..255; for example, a low byte of 10 with a base of
      // 20 gives -10, which becomes 246.
      var evenKey = (mixed and 0xff) - base
      if (evenKey < 0) {
        evenKey += 256
      }
      // oddKey uses the second byte of keyBits xor salt, so even and odd positions are decoded
      // with separate keys.
      var oddKey = ((mixed and 0xffff) ushr 8) - base
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // After each character the key is rotated right by 3 within 8 bits (1 becomes 32) and
          // XORed with the character just decoded, so each output character depends on all earlier
          // characters at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }

  init {
    val connection = project.messageBus.connect()
    // Construction requires a local client session for the project; without one the non-null
    // assertion throws.
    val session = ClientSessionsManager.getProjectSession(project, ClientId.localId)!!

    connection.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      // This listener does not check isShown, so any tool window shown while followers exist can
      // get a banner, subject to the checks in addNotification.
      override fun toolWindowShown(toolWindow: ToolWindow) {
        if (!hasFollowers()) {
          return
        }

        val backendToolWindowMode = BackendToolWindowModeProvider.getBackendToolWindowMode(toolWindow.id, session)
        if (backendToolWindowMode.isUnsupported) {
          addNotification(toolWindow)
        }
      }
    })

    // Records whether the banners are currently meant to be visible, so the add and remove passes
    // run only on the transitions between having no followers and having some.
    var isShown = false
    val followers = UserManager.getInstance(project).followers
    // Runs on every change to the followers collection for the project's lifetime, but recomputes
    // the empty state from UserManager instead of reading the change event.
    followers.advise(project.lifetime) {
      val hasFollowers = hasFollowers()
      if (hasFollowers && !isShown) {
        isShown = true

        val toolWindowManager = ToolWindowManager.getInstance(project)
        for (id in toolWindowManager.toolWindowIds) {
          // Skips ids that no longer resolve to a tool window between listing the ids and looking
          // them up.
          val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
          val backendToolWindowMode = BackendToolWindowModeProvider.getBackendToolWindowMode(id, session)
          if (backendToolWindowMode.isUnsupported) {
            addNotification(toolWindow)
          }
        }
      }
      else if (!hasFollowers && isShown) {
        isShown = false

        // Calls removeNotification for every tool window, even ones that never got a banner; it
        // leaves headers alone unless they hold a MyNotification.
        val toolWindowManager = ToolWindowManager.getInstance(project)
        for (id in toolWindowManager.toolWindowIds) {
          val toolWindow = toolWindowManager.getToolWindow(id) ?: continue
          removeNotification(toolWindow)
        }
      }
    }

    // Once the session ends, forget which tool windows had their notification dismissed
    UserManager.getInstance(project).sessionEnabled.whenFalse(project.lifetime) {
      val toolWindowManager = ToolWindowManager.getInstance(project)
      for (id in toolWindowManager.toolWindowIds) {
        val window = toolWindowManager.getToolWindow(id)
        if (window != null) {
          val contentManager = window.contentManagerIfCreated
          if (contentManager != null) {
            val decorator = (window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl
            if (decorator != null) {
              ClientProperty.remove(decorator, KEY)
            }
          }
        }
      }
    }
  }

  /**
   * Reads the current followers collection each time instead of caching it, so both callers see
   * its state at the moment of the call.
   */
  private fun hasFollowers(): Boolean {
    return !UserManager.getInstance(project).followers.isEmpty()
  }

  private fun addNotification(toolWindow: ToolWindow) {
    // Windows whose content has not been created yet are skipped; they can get a banner later
    // through toolWindowShown.
    if (toolWindow.contentManagerIfCreated == null) return

    val toolWindowEx = toolWindow as? ToolWindowEx

    val internalDecorator = toolWindowEx?.decorator as? InternalDecoratorImpl ?: return
    // The user already closed the notification for this tool window
    if (ClientProperty.get(internalDecorator, KEY) == true) return

    // An existing header component is never replaced, so a window that already has a header gets
    // no banner.
    if (internalDecorator.headerComponent == null) {
      val notification = MyNotification()
      notification.text = CodeWithMeBackendBundle.message(
        decryptString(1977846300 - (-6807).toChar().code, -1977846300 - -(-14991).toChar().code, 77608081253314L.toInt()))
      notification.toolTipText = CodeWithMeBackendBundle.message(
        decryptString(1977846300 - (-6806).toChar().code, 1977846300 - (-962).toChar().code, 77608081253314L.toInt()))
      notification.setCloseAction {
        // Acts only if our banner is still the header, so a close after removeNotification or
        // after another header has been set neither flags the window nor clears the header.
        if (internalDecorator.headerComponent is MyNotification) {
          ClientProperty.put(internalDecorator, KEY, true)
          internalDecorator.headerComponent = null
        }
      }

      internalDecorator.headerComponent = notification
    }
  }

  private fun removeNotification(toolWindow: ToolWindow) {
    if (toolWindow.contentManagerIfCreated == null) return

    val toolWindowEx = toolWindow as? ToolWindowEx

    val internalDecorator = toolWindowEx?.decorator as? InternalDecoratorImpl ?: return
    // The type check keeps any header component set by other code in place.
    if (internalDecorator.headerComponent !is MyNotification) return

    internalDecorator.headerComponent = null
  }

  /**
   * Its own subclass lets add, close and remove tell this banner apart from other header
   * components by type; it uses the theme's warning background colour.
   */
  private class MyNotification : EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor()) {
  }
}
