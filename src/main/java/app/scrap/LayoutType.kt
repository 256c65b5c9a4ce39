/*
 * Names the kind of layout behind a collage, each kind carrying the eventName string it passes to
 * the superclass. Template, custom and grid kinds take that string from the caller's id or name;
 * every other kind has a fixed string. isAutoLayout marks four of the fixed kinds as automatic.
 */
package app.scrap

sealed class LayoutType(val eventName: String) {

    /**
     * True only for the four autoLayout_ objects; no other kind, whether object or class, counts
     * as automatic.
     */
    fun isAutoLayout() =
        this is SymmetricLayoutType ||
            this is ClusterLayoutType ||
            this is PicwallLayoutType ||
            this is BrickwallLayoutType

    class TemplateLayoutType(templateId: String) : LayoutType(templateId)

    class CustomLayoutType(name: String) : LayoutType(name)

    class GridLayoutType(gridId: String) : LayoutType(gridId)

    /**
     * Being a class rather than an object, each instance is a separate value even though every one
     * has the same event name.
     */
    class TemplateSuggestionLayoutType : LayoutType("template_suggestion")

    object SymmetricLayoutType : LayoutType("autoLayout_Symmetric")
    object ClusterLayoutType : LayoutType("autoLayout_Cluster")
    object PicwallLayoutType : LayoutType("autoLayout_Picwall")
    object BrickwallLayoutType : LayoutType("autoLayout_Brickwall")

    object SnapshotLayoutType : LayoutType("snapshot")
    object TextLayoutType : LayoutType("layout_with_text")

    object DynamicPresetLayoutType : LayoutType("dynamic_preset")
    object DesignerLayoutType : LayoutType("designer_layout")
    object SurroundingLayoutType : LayoutType("layout_scrap_surrounding")
    object TwoPartsTextLayoutType : LayoutType("2-parts+text")
    object ComboLayoutType : LayoutType("combo")
    object TextInSlotLayoutType : LayoutType("text_in_slot")
    object MultifacePhotoLayoutType : LayoutType("multiface_photo")
}
