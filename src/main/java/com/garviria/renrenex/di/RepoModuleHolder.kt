/*
 * Koin module holding RepoModule's three repository and API helper singletons.
 */
package com.garviria.renrenex.di

import org.koin.core.module.Module
import org.koin.dsl.module

val repoModule: Module = module { RepoModule.registerModule(this) }
