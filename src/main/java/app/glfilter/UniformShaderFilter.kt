package app.glfilter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

// Pass-through vertex shader shared by the animated filters.
internal const val vertexShader =
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}"

abstract class UniformShaderFilter(vertexShader: String, fragmentShader: String) : Filter(vertexShader, fragmentShader) {

    private var widthLocation: Int = 0
    private var heightLocation: Int = 0
    private var timeLocation: Int = 0
    private var time: Float = 0f


    /**
     * Uniform locations can only be read after super.onInit() has set program. A name the
     * shader doesn't declare gives -1, and GL ignores writes to -1.
     */
    override fun onInit() {
        super.onInit()
        widthLocation = GLES20.glGetUniformLocation(program, "iWidth")
        heightLocation = GLES20.glGetUniformLocation(program, "iHeight")
        timeLocation = GLES20.glGetUniformLocation(program, "iTime")
        // Start at zero so iTime is defined before the first draw.
        setTime(0f)
    }

    /**
     * Shaders derive pixel coordinates from iWidth and iHeight, so both must be resent on every
     * resize.
     */
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        setFloat(widthLocation, width.toFloat())
        setFloat(heightLocation, height.toFloat())
    }

    fun setTime(value: Float) {
        setFloat(timeLocation, value)
        time = value
    }
}
