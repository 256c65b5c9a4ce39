/*
 * Renders an SVG string to a bitmap after injecting a stylesheet that sets the fill of elements by
 * id. The bitmap uses the document size, or the viewBox when no size is given.
 */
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
                    append("<style type=\"text/css\"><![CDATA[")
                    for (k in style.keys) {
                        // For example, an entry "a" mapped to "red" produces the rule "#a { fill:
                        // red}".
                        append("#$k { fill: ${style[k]}}")
                    }
                    append("]]></style>")
                }.toString()

            // Every "</svg>" occurrence gets the style inserted before it, and a string with none
            // is parsed without styles.
            val fixedStr = svgStr.replace("</svg>", "$styleStr </svg>")
            val svg = SVG.getFromString(fixedStr)

            // Bitmap size is the document size truncated to whole pixels, or the viewBox size
            // when the document has no absolute size.
            val docWidth = if (svg.documentWidth < 0) svg.documentViewBox?.width() ?: svg.documentWidth else svg.documentWidth
            val docHeight = if (svg.documentHeight < 0) svg.documentViewBox?.height() ?: svg.documentHeight else svg.documentHeight
            // Fractional sizes are truncated, so a width of 99.7 gives a 99 pixel wide bitmap.
            val bitmap = Bitmap.createBitmap(
                docWidth.toInt(), docHeight.toInt(), Bitmap.Config.ARGB_8888
            )
            svg.renderToCanvas(Canvas(bitmap))
            return bitmap
        }
    }
}
