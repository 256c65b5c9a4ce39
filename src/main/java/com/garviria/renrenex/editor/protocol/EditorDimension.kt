/*
 * Keys for editor measurements, each resolved to a Float through EditorEnvironment.getDimension;
 * the enum holds no values, so sizes and units come from the environment implementation.
 */
package com.garviria.renrenex.editor.protocol

enum class EditorDimension {
    TextHandleBarWidth,
    TextHandleBarMinHeight,
    TextHandleBarMaxHeight,
    TextHandleBarTouchWidth,
    TextHandleBarTouchHeight,
    MagicDotSenseRadius,
    SnapToRotationArcLengthThreshold,
    TrashCanSize,
    TrashCanMargin,
    StickerPinRadius,
    PlaceholderButton,
    ContextMenuHintRadius,
    ResizableBarHalfWidth,
    SpreadScrapMaxRadius,
    SpreadScrapStepRadius,
    CopyScrapShift,
    SmallStickerTouchArea,
    SmallTextTouchArea,
    ExtendedTextTouchArea,
}
