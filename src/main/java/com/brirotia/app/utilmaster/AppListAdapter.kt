/*
 * Shows a selectable list of installed applications in a RecyclerView whose cell layout follows
 * the grid's span count: a span count of one uses a list-row layout, and any other count uses a
 * square tile. Both holders share their view lookups through AppViewHolder, so binding treats them
 * alike. Tapping a cell flips the model's selected flag in place, redraws only that checkbox and
 * notifies AppCountListener. Callers then read the totals, which are computed by filtering items
 * for selected entries.
 */
package com.brirotia.app.utilmaster

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class AppListAdapter(
    private val context: Context,
    private val layoutManager: GridLayoutManager,
    private val listener: AppCountListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers fill and change this list; the shown code never calls a notify method, so whoever
     * changes it must notify the adapter.
     */
    val items = mutableListOf<ApplicationModel>()

    override fun getItemCount(): Int = items.size

    /**
     * The type depends only on the span count, not on the item, so every row shares one type at a
     * time. For example, spanCount 1 gives LIST_INFO and spanCount 3 gives SQUARE.
     */
    override fun getItemViewType(position: Int): Int {
        return when(layoutManager.spanCount) {
            1 -> ListType.LIST_INFO.ordinal
            else -> ListType.SQUARE.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the ordinal returned by getItemViewType, so indexing values() maps it back
        // to the enum.
        return when(ListType.values()[viewType]) {
            ListType.LIST_INFO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_application_listrect, parent, false)
                ListViewHolder(view)
            }
            ListType.SQUARE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.list_item_application_square, parent, false)
                SquareViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val app = items[position]
        // The cast holds because both holders created above extend AppViewHolder.
        holder as AppViewHolder

        holder.checkbox.setImageResource(if (app.selected) R.drawable.ic_checkok_violet else R.drawable.ic_check_violet)
        // Each bind sets a new listener bound to this holder and model, replacing the listener a
        // recycled holder had for its previous item.
        holder.itemView.setOnClickListener(AppItemClickListener(holder, app, position))
        holder.icon.setImageDrawable(app.icon)
        holder.title.text = app.title
        holder.subtitle.text = app.packageName
        
        // Size number followed by its lowercase unit, e.g. "1.8mb"
        val sizeFormatted = FileUtils.toFileSize(app.size, 1)
        holder.size.text = "${sizeFormatted.size}${sizeFormatted.units.lowercase(Locale.getDefault())}"
    }

    private inner class AppItemClickListener(
        private val holder: AppViewHolder,
        private val item: ApplicationModel,
        private val num: Int,
    ): View.OnClickListener {
        override fun onClick(v: View?) {
            // The flag lives on the shared model, so getSelectedApps sees the change at once and a
            // later rebind shows the same checkbox state.
            item.selected = !item.selected
            holder.checkbox.setImageResource(if (item.selected) R.drawable.ic_checkok_violet else R.drawable.ic_check_violet)
            // The callback carries no values; the new totals come from getSelectedCount and
            // getSelectedSize.
            listener.onCountChanged()
        }

    }

    /**
     * Every inflated layout must contain all five ids, or the lookup yields null and binding
     * fails.
     */
    open inner class AppViewHolder(appView: View): RecyclerView.ViewHolder(appView) {
        val icon = appView.findViewById<ImageView>(R.id.iv_app_icon)
        val title = appView.findViewById<TextView>(R.id.tv_app_name)
        val subtitle = appView.findViewById<TextView>(R.id.tv_app_subtitle)
        val size = appView.findViewById<TextView>(R.id.tv_app_size)
        val checkbox = appView.findViewById<ImageView>(R.id.checkbox)
    }

    /**
     * Neither subclass adds members; they only give the two layouts distinct holder types.
     */
    inner class SquareViewHolder(appView: View): AppViewHolder(appView)
    inner class ListViewHolder(appView: View): AppViewHolder(appView)

    fun getSelectedApps(): List<ApplicationModel> {
        return items.filter { it.selected }
    }

    /**
     * Returns 0 when nothing is selected; each call filters the whole list again.
     */
    fun getSelectedSize(): Long {
        return getSelectedApps().sumOf { it.size }
    }

    fun getSelectedCount(): Int {
        return getSelectedApps().size
    }

}
