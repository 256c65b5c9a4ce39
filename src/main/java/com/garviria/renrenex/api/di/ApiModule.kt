/*
 * Wraps ApiModuleDefinition in a Koin module so the network-layer beans can be loaded.
 */
package com.garviria.renrenex.api.di

import org.koin.dsl.module

val apiModule = module(moduleDeclaration = ApiModuleDefinition)
