/*
 * Typed request scrap carrying a parameter and a request kind, with one subject that signals
 * completion and another that delivers an Output result; its start and stop do nothing.
 */
package com.garviria.renrenex.editor.protocol

import collage.CollageScrap
import io.reactivex.subjects.SingleSubject

class EditorRequest<Param, Output>(
        val param: Param,
        val type: RequestType) : CollageScrap {

    enum class RequestType {
        PhotoEffect,

        ImageCutout,

        ImageGrabAndMove,

        WebImage,

        GalleryBackground,

        Sticker,

        Background,

        GalleryPhoto,

        SlideshowEditor,

        ReplacePhoto,

        BackgroundBundle,

        SketchEditor,

        TrimVideo,

        ColorEditor,

        Vip,

        BackgroundAdjuster,

        MultiPageEditor,

        Template,

        CreationFlowGrid,
    }

    /**
     * A SingleSubject takes one terminal event; later onSuccess calls are ignored.
     */
    val completion = SingleSubject.create<Unit>()

    val result = SingleSubject.create<Output>()

    override fun start() = Unit

    override fun stop() = Unit
}
