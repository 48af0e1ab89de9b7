package com.brirotia.app.utilmaster

/**
 * Every subclass passes its own Int type code to this constructor.
 */
sealed class FileCategory(val type: Int) {

}
