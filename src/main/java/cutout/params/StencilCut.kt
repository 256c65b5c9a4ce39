/*
 * A cutout command holding a stencil. It has no equals override, so two instances compare by
 * identity.
 */
package cutout.params

import com.garviria.common.CBStencil

class StencilCut(val stencil: CBStencil) : CutoutCommand()
