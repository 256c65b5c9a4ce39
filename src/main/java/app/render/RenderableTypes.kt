/*
 * Maps a Renderable subclass to a short label; any class not listed, ShaderRenderable included,
 * gets a message with its class name instead.
 */
package app.render

fun Class<out Renderable>.renderableName() = when(this) {
    Renderable.ImageRenderable::class.java -> "img"
    Renderable.FrameSequenceRenderable::class.java -> "f-b-f"
    Renderable.VideoRenderable::class.java -> "vid"

    else -> "unrecognized renderable class: ${this.name}"
}
