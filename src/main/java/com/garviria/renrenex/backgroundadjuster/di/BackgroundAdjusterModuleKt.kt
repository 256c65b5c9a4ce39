/*
 * Declares Koin definitions that live only inside a BackgroundAdjusterActivity scope, wiring a
 * BackgroundStore into a presenter, a BackgroundView and a BackgroundScaler. Three definitions
 * need runtime parameters, so the first lookup must supply them; later lookups in the same scope
 * reuse that instance.
 */
package com.garviria.renrenex.backgroundadjuster.di

import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.backgroundadjuster.view.BackgroundAdjusterActivity
import com.garviria.renrenex.collageview.BackgroundView
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.CollageBackgroundPresenter
import com.garviria.renrenex.model.collage.Background
import collage.background.BackgroundScaler
import collage.background.BackgroundStore
import org.koin.dsl.module
import io.reactivex.Observable
import org.koin.core.module.Module

/**
 * BackgroundAdjuster Module
 *
 * ## The entry Activity
 * [BackgroundAdjusterActivity]
 *
 */
private val backgroundAdjusterModule =
    module {
        scope<BackgroundAdjusterActivity> {
            // The view is bound to the presenter passed in, and bind() runs once when it is
            // created.
            scoped { (renderPresenter: CollageBackgroundPresenter) ->
                BackgroundView(
                    context = get(),
                    widget = renderPresenter,
                    renderMode = RenderMode.Default
                ).apply {
                    bind()
                }
            }

            scoped { (collageSizeSignal: Observable<CBSize>) ->
                CollageBackgroundPresenter(
                    backgroundSourceSignal = get<BackgroundStore>().observeBackground(),
                    collageSizeSignal = collageSizeSignal,
                ).apply {
                    // Started at creation, so callers receive a presenter already fed by the
                    // store's background stream.
                    start()
                }
            }

            scoped { (collageSize: CBSize, effectiveImageSizeSignal: Observable<CBSizeF>) ->
                BackgroundScaler(
                    backgroundStore = get(),
                    collageSize = collageSize,
                    effectiveImageSizeSignal = effectiveImageSizeSignal
                )
            }

            // Needs a Background that can be resolved from the graph when the scope first asks for
            // the store.
            scoped { BackgroundStore(get<Background>()) }
        }
    }

val backgroundAdjuster: Module get() = backgroundAdjusterModule
