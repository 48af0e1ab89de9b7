/*
 * Callback that appends each FileListItem passed to it onto the shared list, in call order.
 */
package com.brirotia.app.utilmaster

import com.brirotia.app.utilmaster.ListItem.FileListItem

class ListAdder(private val items: MutableList<FileListItem>) :
    Function1<FileListItem, Unit> {
    override fun invoke(item: FileListItem) {
        items.add(item)
    }
}
