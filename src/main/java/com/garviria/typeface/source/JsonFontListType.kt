/*
 * Gives Gson the generic type List<FontPairingJsonModel> for parsing the pairing array.
 */
package com.garviria.typeface.source

import com.google.gson.reflect.TypeToken

internal class JsonFontListType : TypeToken<List<FontPairingJsonModel>>()
