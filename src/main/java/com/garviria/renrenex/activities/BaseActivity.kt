package com.garviria.renrenex.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * The app compat activity that the app's plain screens extend (web pages, profiles, the share menu,
 * the fragment container ...). Each screen sets up its own toolbar and up navigation.
 */
abstract class BaseActivity : AppCompatActivity()
