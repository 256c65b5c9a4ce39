package com.garviria.renrenex.util

import android.app.Application
import app.anchor.AnimationSpecValidatorHolder
import app.animation.AnimationSpec
import com.garviria.renrenex.di.AppModules
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.util.log.CrashlyticsLogger
import com.garviria.util.debug.Logger
import com.google.firebase.FirebaseApp
import org.junit.After
import testsupport.AppKoin
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The start-up sequence's synchronous phase, as PCApplication runs it: Koin with every module
 * AppModules lists, the crash logger installed, the image loader and the animation-spec validator
 * set up. Any failing step would surface here as the CompositeException the sequence throws.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppInitializeHelperTest {

    @After
    fun tearDown() = AppKoin.stopAppStart()

    @OptIn(KoinInternalApi::class)
    @Test
    fun syncPhaseStartsKoinLoggingImagesAndValidator() {
        val app = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(app)

        AppInitializeHelper.initialize(app)

        val listed = AppModules.modules().flatMap { it.mappings.keys }.toSet()
        val loaded = GlobalContext.get().instanceRegistry.instances.keys
        assertTrue("modules not loaded: ${listed - loaded}", loaded.containsAll(listed))
        assertTrue(Logger.getInstance() is CrashlyticsLogger)
        assertNotNull(ElroDor.getInstance())
        // The validator counts only preset specs of a known kind other than none.
        val validate = AnimationSpecValidatorHolder.validateAnimationSpec
        assertTrue(validate(AnimationSpec.PresetAnimationSpec("fade_in", null)))
        assertFalse(validate(AnimationSpec.PresetAnimationSpec("none", null)))
        assertFalse(validate(AnimationSpec.PresetAnimationSpec("no_such_effect", null)))
    }
}
