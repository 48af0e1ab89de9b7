package com.pelvivia.app.manager

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.CleaningDialogFragment
import com.brirotia.app.utilmaster.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

// Test helpers: the app launched from its launcher activity as a user finds it, and its screens read.

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper while the app's background loads finish. */
fun idle() = repeat(15) {
    Thread.sleep(40)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}

fun launch(permission: Boolean = true, tab: Int = R.id.storage): MainActivity {
    if (permission) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
    idle()
    return activity
}

/** The fragment that the selected tab shows. */
val MainActivity.screen: Fragment
    get() = (supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

val Fragment.dialog: CleaningDialogFragment
    get() = childFragmentManager.fragments.filterIsInstance<CleaningDialogFragment>().single()

fun Fragment.click(id: Int) {
    requireView().findViewById<View>(id).performClick()
    idle()
}

fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

fun Fragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

fun Fragment.row(list: Int, position: Int): View =
    requireView().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

/** Grants the storage permission that the screen asked for, as a user would. */
fun MainActivity.grantRequestedPermission() {
    val request = shadowOf(this).lastRequestedPermission
    assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in request.requestedPermissions)
    shadowOf(app).grantPermissions(*request.requestedPermissions)
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    idle()
}

fun ImageView.drawableId() = shadowOf(drawable).createdFromResId

/** The texts shown in a view, in layout order. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun installApp(packageName: String, flags: Int = 0) {
    val info = PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            this.flags = flags
            nonLocalizedLabel = "Label of $packageName"
        }
    }
    shadowOf(app.packageManager).installPackage(info)
    shadowOf(app.packageManager).setApplicationIcon(packageName, ColorDrawable(0))
}
