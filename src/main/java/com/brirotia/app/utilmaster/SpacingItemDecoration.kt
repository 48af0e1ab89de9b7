/*
 * Item decoration that puts an 8-pixel gap above every item and below the last one. In alternating
 * mode it also gives items at odd adapter positions an 8-pixel left offset, as the second column
 * of a two-column grid.
 */
package com.brirotia.app.utilmaster

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration: RecyclerView.ItemDecoration()
{
    private val margin = 8

    var useAlternatingOffsets = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        if (useAlternatingOffsets)
        {
            // The parity of the adapter position picks the column. For example, position 5 gives
            // column 1, so that item gets the left offset.
            val column = parent.getChildAdapterPosition(view) % 2

            val position: Int = parent.getChildLayoutPosition(view)
            val lastPosition = state.itemCount - 1
            val last = position == lastPosition

            outRect.top = margin

            if (last)
            {
                outRect.bottom = margin

                if (column == 1)
                    outRect.left = margin
            }
            else if (column == 1)
                outRect.left = margin
        }
        else
        {
            // This requires an attached adapter. The item is last when its adapter position equals
            // the item count minus one.
            val last = parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1
            outRect.top = margin

            if (last)
                outRect.bottom = margin
        }
    }
}
