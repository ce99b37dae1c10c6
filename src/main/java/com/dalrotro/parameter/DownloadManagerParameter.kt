/*
 * Holds a progress count, a target count and a path.
 */
package com.dalrotro.parameter

class DownloadManagerParameter(val progress: Long,
                               val target: Long,
                               val path: String)
