// Stand-in for the remote backend's project lifetime, which is not to be had: only what this project calls.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

/** Ends when the project is disposed. */
val Project.lifetime: Lifetime get() = lifetimeDefinition
