package com.brirotia.app.utilmaster

/**
 * How a list shows its rows: one per line, or squares in a grid. The adapters use the ordinal as
 * the view type.
 */
enum class ListType(val code: Int) {
    LIST_INFO(0),
    SQUARE(1)
}
