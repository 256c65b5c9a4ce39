/*
 * Presents an external picker as a Vip editor request, seeding its initial state with the entry
 * point and bundle id and writing both out as string properties. Once started, it calls stop when
 * the request emits a result or a completion, with both subscriptions bound to the stop signal.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.util.rxutil.subscribeUntil

/**
 * Picker for external sources.
 * It stops as soon as a picker event or a stop signal arrives.
 */
internal class ExternalPickerPresenter(
    drasaLorWidget: DrasaLorWidget,
    private val from: EntryPoint,
    private val bundleId: String
) : EditorPicker<PickerState, PickerEvent>(drasaLorWidget), Scribable {

    override val editorType = EditorRequest.RequestType.Vip

    override fun onStart() {
        request.result.subscribeUntil(stopSignal) {
            stop()
        }

        // A completion that arrives without any result also stops the picker.
        request.completion.subscribeUntil(stopSignal) {
            stop()
        }
    }

    override fun createInitialState(): PickerState {
        return PickerState(from, bundleId)
    }

    override fun scribe(writer: PropertyWriter) {
        // The keys "from" and "bundleId" match the constructor values they record.
        writer.writeString("from", from.name)
        writer.writeString("bundleId", bundleId)
    }

    companion object
}
