package com.garviria.renrenex.di

/**
 * The module's contents come from RepoModule.registerModule, applied to this module.
 */
val repoModule: xo.a_2 = dp.b_2.b(false) { RepoModule.registerModule(this) }
