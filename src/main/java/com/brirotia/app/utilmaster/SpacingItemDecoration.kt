package com.brirotia.app.utilmaster

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration: RecyclerView.ItemDecoration()
{
    private val margin = 8

    var useAlternatingOffsets = false

    override fun getItemOffsets(outRect: android.graphics.Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State)
    {
        if (useAlternatingOffsets)
        {
            val factor = parent.getChildAdapterPosition(view) % 2

            val sizeCount: Int = parent.getChildLayoutPosition(view)
            val itemCount = state.itemCount - 1
            val last = sizeCount == itemCount

            outRect.top = margin

            if (last)
            {
                outRect.bottom = margin

                if (factor == 1)
                    outRect.left = margin
            }
            else if (factor == 1)
                outRect.left = margin
        }
        else
        {
            val topOrBottom = parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1
            outRect.top = margin

            if (topOrBottom)
                outRect.bottom = margin
        }
    }
}
