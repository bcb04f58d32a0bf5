/*
 * Immutable pair of a file's name and its path.
 */
package com.ixmeto.image.entity

data class FileInfo(val fileName: String, val filePath: String)
