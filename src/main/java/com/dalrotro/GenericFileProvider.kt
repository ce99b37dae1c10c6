/*
 * Subclasses the AndroidX FileProvider without changes, giving the app its own provider class.
 */
package com.dalrotro

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
