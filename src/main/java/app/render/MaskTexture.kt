package app.render

import app.render.gl.TextureTarget

// texture of the mask, and the renderable that generates the mask
data class MaskTexture(
    val textureId: Int,
    val textureTarget: TextureTarget,
    val maskRenderable: Renderable
)
