/*
 * Orders files by name in plain string order; a null file throws.
 */
package com.brirotia.app.utilmaster

import java.io.File

class FileNameComparator<T : File?> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(o1!!.name, o2!!.name)
    }
}
