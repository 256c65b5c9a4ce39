/*
 * A cutout command holding one scissor path. It has no equals override, so instances compare by
 * identity.
 */
package cutout.params

import com.garviria.common.CBPath

class ScissorCut(val scissorPath: CBPath) : CutoutCommand()
