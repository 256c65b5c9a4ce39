package app.composition

import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * The encoder's wait for a decoder error.
 */
class DecoderBarrierTest {

    @Test
    fun anErrorFailedBeforeTheEncoderWaitsIsThrownAtOnce() {
        val barrier = DecoderBarrier(1)
        val error = IllegalStateException("decoder failed")
        barrier.fail(error)

        var thrown: Throwable? = null
        // On a helper thread, so a wait that never ends cannot hang the suite.
        val encoder = Thread { try { barrier.awaitError() } catch (t: Throwable) { thrown = t } }
            .apply { isDaemon = true; start(); join(2_000) }

        assertFalse("awaitError still blocked", encoder.isAlive)
        assertSame(error, thrown)
    }
}
