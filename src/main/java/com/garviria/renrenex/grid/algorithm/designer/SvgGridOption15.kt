/*
 * Splits the square into left and right filled path slots that share an S-shaped seam made of two
 * cubic curves meeting at (325.26, 324.90).
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.GridCreationScope
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF

internal object SvgGridOption15 : (GridCreationScope) -> Unit {
    override fun invoke(grid: GridCreationScope) {
        // Each RectF bounds its own path. The upper curve peaks at x ≈ 325.26 + 131.66 × 4/9 ≈
        // 383.77 when t = 2/3. The lower curve dips to x ≈ 325.26 − 58.52 ≈ 266.74 when t = 1/3.
        // So the left box ends at 383.77, and the right box starts at 266.74 and spans 373.26 to
        // reach 640.
        grid.svgSlot(RectF(0f, 0f, SizeF(383.77f, 640f)),
                "M325.257009,324.895958 C193.596624,495.944067 325.257008,640 325.257008,640 L2.84217094e-13,640 L1.13686838e-13,0 L325.257008,0 C325.257008,0 456.917394,153.847849 325.257009,324.895958 Z",
                fillMode = true)
        grid.svgSlot(RectF(266.74f, 0f, SizeF(373.26f, 640f)),
                "M325.257009,324.895958 C193.596624,495.944067 325.257008,640 325.257008,640 L640,640 L640,0 L325.257008,0 C325.257008,0 456.917394,153.847849 325.257009,324.895958 Z",
                fillMode = true)
    }
}
