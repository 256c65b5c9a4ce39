/*
 * Builds an AdderMenuPrefs for Koin by wrapping the SharedPreferences found in the resolving
 * scope.
 */
package com.garviria.renrenex.di

import android.content.SharedPreferences
import com.garviria.util.config.AdderMenuPrefs
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConfigStoreFactory : (Scope, ParametersHolder) -> AdderMenuPrefs {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AdderMenuPrefs {
        // The lookup is unqualified and has no parameters. The passed holder is unused.
        return AdderMenuPrefs(scope.get(SharedPreferences::class, null, null))
    }

}
