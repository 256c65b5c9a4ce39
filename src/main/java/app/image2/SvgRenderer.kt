package app.image2

import android.graphics.Bitmap
import android.graphics.Canvas
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException

class SvgRenderer {

    companion object {
        @Throws(SVGParseException::class)
        fun renderSvgToBitmap(
            svgStr: String, style: Map<String, String>): Bitmap {

            val styleStr =
                StringBuilder().apply {
                    // Each style key is treated as an element id whose fill is overridden, e.g.
                    // {"bg": "#fff"} gives "#bg { fill: #fff}".
                    append("<style type=\"text/css\"><![CDATA[")
                    for (k in style.keys) {
                        append("#$k { fill: ${style[k]}}")
                    }
                    append("]]></style>")
                }.toString()

            // Every "</svg>" gets the style block just before it; without one no style is applied.
            val fixedStr = svgStr.replace("</svg>", "$styleStr </svg>")
            val svg = SVG.getFromString(fixedStr)

            // Bitmap size is the document size truncated to whole pixels.
            val bitmap = Bitmap.createBitmap(
                svg.documentWidth.toInt(), svg.documentHeight.toInt(), Bitmap.Config.ARGB_8888
            )
            svg.renderToCanvas(Canvas(bitmap))
            return bitmap
        }
    }
}
