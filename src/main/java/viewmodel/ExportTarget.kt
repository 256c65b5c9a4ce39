/*
 * Which output an export produces: the bundle, the watermark, or both.
 */
package viewmodel

enum class ExportTarget {
    Bundle,
    Watermark,
    Both,
    ;
}
