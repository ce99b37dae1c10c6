/*
 * Callback for a row click, receiving the item's url and type.
 */
package com.dalrotro.listener

interface DownloadableListener {
    fun downloadableClicked(url: String, type: String)
}
