/*
 * Holds a size already formatted as text together with its unit.
 */
package com.brirotia.app.utilmaster

data class FileSize(val size:String,val units:String)
