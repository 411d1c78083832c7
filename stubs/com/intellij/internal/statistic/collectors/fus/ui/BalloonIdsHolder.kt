// Stand-in for the host IDE's usage statistics extension point, which is not to be had.
package com.intellij.internal.statistic.collectors.fus.ui

interface BalloonIdsHolder {
  fun getBalloonIds(): List<String>
}
