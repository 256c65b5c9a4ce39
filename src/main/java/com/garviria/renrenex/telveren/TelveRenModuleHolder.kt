@file:JvmName("TelveRenModuleHolder")

package com.garviria.renrenex.telveren

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Built once at class load; Java callers see it as TelveRenModuleHolder.getModule().
 */
val module: Module = module(moduleDeclaration = TelveRenModuleDefinition)
