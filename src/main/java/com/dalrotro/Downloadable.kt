/*
 * Mutable holder for one media item: its type, thumbnail and media urls, and resolution.
 */
package com.dalrotro

class Downloadable {
    var type: String = ""
    var thumbnailUrl: String = ""
    var url: String = ""
    var resolution: String = ""
}
