/*
 * Callback for a gallery item click, receiving its path.
 */
package com.dalrotro.listener

interface GalleryItemListener {
    fun galleryItemClicked(path: String)
}
