/*
 * Stateless helpers that join strings, numbers, URIs, types and fragments through string templates
 * or StringBuilder appends, plus a linear value remap and a canvas restore. The StringBuilder
 * variants either return a new builder or append to the caller's builder and return its full text.
 */
package com.brirotia.app.utilmaster

import android.widget.TextView
import androidx.fragment.app.Fragment

object TextHelper {

    fun concatStrings(a: String, b: String): String =
        "$a$b"

    fun concat3(a: String, b: String, c: String): String =
        "$a$b$c"

    fun concatInt(a: String, value: Int): String =
        "$a$value"

    fun concatIntBetween(a: String, value: Int, b: String): String =
        "$a$value$b"

    fun concatTwoInts(a: String, first: Int, b: String, second: Int): String =
        "$a$first$b$second"

    fun concatLong(a: String, value: Long): String =
        "$a$value"

    fun concatUri(a: String, value: android.net.Uri): String =
        "$a$value"

    fun concatType(a: String, value: java.lang.reflect.Type): String =
        "$a$value"

    fun concatFragment(a: String, fragment: Fragment, suffix: String): String =
        "$a$fragment$suffix"

    /**
     * Appends to the caller's builder in place, so the builder keeps the label and the returned
     * string holds everything appended so far.
     */
    fun appendExceptionLabel(builder: java.lang.StringBuilder, exceptionLabel: String): String =
        builder.append(exceptionLabel).toString()

    fun appendBoth(builder: java.lang.StringBuilder, suffix: String, end: String): String =
        builder.append(suffix).append(end).toString()

    fun concat2(a: String, b: String): StringBuilder =
        StringBuilder().append(a).append(b)

    /**
     * Shifts value by oldMin, scales it, then offsets it: value 5, oldMin 2, scale 3 and newMin 1
     * give (5 - 2) * 3 + 1 = 10.
     */
    fun mapRange(value: Float, oldMin: Float, scale: Float, newMin: Float): Float {
        return (value - oldMin) * scale + newMin
    }

    fun newBuilderWith(a: String): StringBuilder =
        StringBuilder().append(a)

    fun restoreCanvas(start: Int, canvas: android.graphics.Canvas, save: Int, end: Int) =
        canvas.restoreToCount(save)

    fun appendClassNames(type: Class<*>, builder: java.lang.StringBuilder, mid: String, end: String): String =
        builder.append(type.simpleName).append(mid).append(type.simpleName).append(end).toString()

    fun startBuilderFor(view: TextView, tag: String): StringBuilder =
        StringBuilder()

    fun buildWithInt(a: String, value: Int, suffix: String): StringBuilder =
        StringBuilder().append(a).append(value).append(suffix)
}
