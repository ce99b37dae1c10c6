/*
 * Sets each grid cell's offsets from its column (adapter position modulo spanCount) so every
 * column loses the same width and every gap equals spacing. Top and bottom offsets depend on
 * whether the cell lies in the first row.
 */
package com.dalrotro

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every cell of a grid with spanCount columns the same spacing (in pixels) between columns
 * and rows, and at the outer edges too when includeEdge is true.
 */
class GridItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        // Each column's left and right offsets add up to the same cell width for all columns.
        if (includeEdge) {
            // With spanCount 2 and spacing 16, column 0 gets left 16 and right 8, and column 1
            // gets left 8 and right 16, so the gaps read 16, 16, 16.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // Same numbers without edges: column 0 gets left 0 and right 8, column 1 gets left 8
            // and right 0, leaving one 16 gap between them.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
