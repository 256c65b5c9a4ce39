/*
 * Supplies the beta build's AppInformation as a single instance, with the label "beta".
 */
package com.garviria.renrenex.di

import com.garviria.renrenex.util.AppEnvironment
import org.koin.dsl.module

object BetaConfigModule {
  val definitions = module {
    single {
      AppEnvironment.AppInformation(
        false,
        false,
        "com.garviria.renrenex.google_beta",
        "beta",
      )
    }
  }
}
