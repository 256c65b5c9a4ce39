/*
 * Registers one AccountServiceImpl as ContextRequestHandler and one AccountAuthManager as
 * FacebookAccount, and exposes the module through the auth property.
 */
package com.garviria.renrenex.auth

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import app.requests.ContextRequestHandler
import app.requests.FacebookAccount

private val authModule =
  module {
    single {
      AccountServiceImpl()
    } bind ContextRequestHandler::class

    single {
      AccountAuthManager()
    } bind FacebookAccount::class
  }

val auth: Module get() = authModule
