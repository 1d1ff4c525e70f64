/*
 * Precomputes left and right insets for each column, so every column of an equal-span grid loses
 * the same width and neighbours end up space apart, then applies them per item by its span index.
 */
package jp.drasavia.ui.common.list

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 정형 그리드 리스트용 ItemDecoration
 */
class ItemDecorationRegular(private var space: Int, private var cntSpan: Int, private var firstSpaceIndx: Int = 0) : RecyclerView.ItemDecoration() {

	private val arrLeft: Array<Int>
	private val arrRight: Array<Int>

	init {
		val spaceMax = (cntSpan + 1) * space / cntSpan
		var spaceStart = 0

		arrLeft = Array(cntSpan) { 0 }
		arrRight = Array(cntSpan) { 0 }

		// Each left inset is space minus the previous right inset; with space 12 and 3 columns,
		// spaceMax is 16, giving left 12, 8, 4 and right 4, 8, 12.
		IntRange(0, cntSpan - 1).forEach {
			var spaceStartVal = space - spaceStart
			var spaceendVal = spaceMax - spaceStartVal
			spaceStart = spaceendVal
			arrLeft[it] = spaceStartVal
			arrRight[it] = spaceendVal
		}
	}

	override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
		super.getItemOffsets(outRect, view, parent, state)

		val cldrenIdx: Int? = parent?.getChildAdapterPosition(view)
		val params = view?.layoutParams as GridLayoutManager.LayoutParams
		val spin = params.spanIndex
		val spinSize = params.spanSize

		// Items that span the full row get no offsets.
		if (spinSize < cntSpan) {
			outRect?.left = arrLeft[spin]
			outRect?.right = arrRight[spin]
			if ((cldrenIdx != null) && cldrenIdx < firstSpaceIndx + cntSpan) {
				outRect?.top = space
			}
			outRect?.bottom = space
		}
	}

}
