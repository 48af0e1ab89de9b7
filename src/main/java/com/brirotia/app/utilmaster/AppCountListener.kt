package com.brirotia.app.utilmaster

/**
 * Told by the list adapters whenever the selection changes, so the screen can refresh its totals.
 */
interface AppCountListener {
    fun onCountChanged()
}
