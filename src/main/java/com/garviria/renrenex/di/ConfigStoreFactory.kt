package com.garviria.renrenex.di

import android.content.SharedPreferences
import com.garviria.util.config.AdderMenuPrefs

class ConfigStoreFactory : (cp.a_2, zo.a_2) -> AdderMenuPrefs {
    override fun invoke(p1: cp.a_2, p2: zo.a_2): AdderMenuPrefs {
        // Resolves the unqualified SharedPreferences; each call yields a new AdderMenuPrefs over
        // it.
        return AdderMenuPrefs(p1.f(SharedPreferences::class, null, null))
    }

}
