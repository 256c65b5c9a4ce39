/*
 * Provides a SelectionRepository with no dependencies: each invoke returns a new
 * InMemorySelectionRepository and ignores both the scope and the parameters.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.repository.InMemorySelectionRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LocalRepositoryDefinition : (Scope, ParametersHolder) -> SelectionRepository {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): SelectionRepository {
        return InMemorySelectionRepository()
    }
}
