package com.brirotia.app.utilmaster

/**
 * Byte figures of a storage or of the memory, with the used share in whole percent.
 */
data class CacheUsage(val totalBytes: Long, val usedBytes: Long, val freeBytes: Long, val percent: Int)
