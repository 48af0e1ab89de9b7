// Stand-in for the views that the kotlin-android-extensions compiler plugin would generate from
// layout/fragment_app_cache.xml (the plugin cannot run on Kotlin 1.9): one property per view that
// AppCacheFragment reads, looked up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_app_cache

import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.R

val Fragment.cache_list: RecyclerView get() = requireView().findViewById(R.id.cache_list)
val Fragment.btn_list_grid: ImageView get() = requireView().findViewById(R.id.btn_list_grid)
val Fragment.clean_main_button: Button get() = requireView().findViewById(R.id.clean_main_button)
val Fragment.permission_ask_button: Button get() = requireView().findViewById(R.id.permission_ask_button)
val Fragment.cache_load_indicator: ProgressBar get() = requireView().findViewById(R.id.cache_load_indicator)
val Fragment.txt_cache_value: TextView get() = requireView().findViewById(R.id.txt_cache_value)
val Fragment.empty_group: Group get() = requireView().findViewById(R.id.empty_group)
val Fragment.permission_group: Group get() = requireView().findViewById(R.id.permission_group)
val Fragment.content_group: Group get() = requireView().findViewById(R.id.content_group)
