/*
 * Drives SearchTermRepository with a real SharedPreferences file and a NetworkState backed by a
 * single MutableLiveData, so a test changes connectivity just by setting online.value. current()
 * subscribes to a LiveData and idles the main looper before reading it, so work posted to the main
 * thread has run by the time the value is checked.
 */
package com.garviria.renrenex.content.store.domain.search

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import connectivity.NetworkState
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Store search terms: the four most recent submitted terms are kept (a repeated term moves to the
 * end, blank ones are ignored) and survive a restart; the submitted term reaches the search only
 * while online.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchTermRepositoryTest {

    /**
     * Every repository here uses the same file name. This is what lets a second instance read the
     * terms the first one saved.
     */
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("search_terms", Context.MODE_PRIVATE)
    private val online = MutableLiveData(true)
    private val network = object : NetworkState {
        // This emits only the value at subscription time. Later changes to online reach observers
        // through connectivityLiveData and isConnected only.
        override fun observeConnectivity(): Observable<Boolean> = Observable.just(online.value!!)
        override fun isConnected() = online.value!!
        override val connectivityLiveData: LiveData<Boolean> = online
    }

    private fun <T> LiveData<T>.current(): T? {
        // The observer is never removed, so the LiveData stays active for the rest of the test.
        observeForever { }
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    @Test
    fun keepsTheFourMostRecentTermsAcrossRestarts() {
        val repository = SearchTermRepository(prefs, network)
        // Trace: the blank " " is dropped; the second "cat" moves after "sun", giving dog, sun,
        // cat; "moon" makes four; "star" makes five, so the oldest, "dog", falls out.
        listOf("cat", "dog", " ", "sun", "cat", "moon", "star").forEach(repository::submitTerm)

        assertEquals(listOf("sun", "cat", "moon", "star"), repository.recentSearches.current())

        repository.removeRecentSearch("moon")
        // A new repository reads the same preferences, which shows the removal was saved and not
        // just held in memory.
        assertEquals(listOf("sun", "cat", "star"), SearchTermRepository(prefs, network).recentSearches.current())
    }

    @Test
    fun submittedTermWaitsForTheNetwork() {
        // Connectivity is off before the repository is created.
        online.value = false
        val repository = SearchTermRepository(prefs, network)
        repository.submitTerm("hearts")

        // While offline, the submitted term does not reach termText.
        assertNull(repository.termText.current())

        // Going back online releases the held term to termText.
        online.value = true
        assertEquals("hearts", repository.termText.current())
    }
}
