/*
 * Builds the ReEditHandler as a DrasaLorPresenter for Koin. Four editor objects come from the
 * parameters the caller passes, and the ImageAnalyzer comes from the resolving scope.
 */
package com.garviria.renrenex.di

import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.view.DrasaLorPresenter
import editor.CollageEditorView
import com.garviria.renrenex.editor.protocol.EditorNavigator
import app.multipage.ui.EditorLayoutBinding
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import qa.ReEditHandler

/**
 * Because the object is a function of (Scope, ParametersHolder), it fits the shape of a Koin
 * definition and can stand in for a factory lambda.
 */
object PageSelectionViewModelFactory : (Scope, ParametersHolder) -> ReEditHandler {
  /**
   * Parameters are read by position, so the caller must pass the binding, editor view, navigator
   * and repository at indices 0 to 3 in that order.
   */
  override fun invoke(scope: Scope, params: ParametersHolder): ReEditHandler =
    DrasaLorPresenter(
      parentViewBinding = params.elementAt<EditorLayoutBinding>(0, EditorLayoutBinding::class),
      editorView = params.elementAt<CollageEditorView>(1, CollageEditorView::class),
      editorNavigator = params.elementAt<EditorNavigator>(2, EditorNavigator::class),
      multiPageScopedRepository = params.elementAt<MultiPageScopedRepository>(3, MultiPageScopedRepository::class),
      imageAnalyzer = scope.get<ImageAnalyzer>()
    )
}
