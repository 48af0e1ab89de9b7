/*
 * Pairs a list of items with a byte size, each subclass fixing the item type: file entries for
 * storage, application models for memory and cache.
 */
package com.brirotia.app.utilmaster

sealed class ActionHolder<T>{
    abstract val data:List<T>
    abstract val size:Long

    data class StorageActionHolder(override val data: List<ListItem.FileListItem>, override val size: Long):ActionHolder<ListItem.FileListItem>()
    data class MemoryActionHolder(override val data: List<ApplicationModel>, override val size: Long):ActionHolder<ApplicationModel>()
    data class CacheActionHolder(override val data: List<ApplicationModel>, override val size: Long):ActionHolder<ApplicationModel>()

}
