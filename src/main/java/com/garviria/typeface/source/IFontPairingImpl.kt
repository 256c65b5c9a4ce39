/*
 * Loads font pairings from a raw JSON resource, resolves each named font through the font
 * repository, and caches the built pairings in memory. getFontBundles reads and parses on the
 * worker scheduler, fetches fonts in parallel, then hands them to PairingBuilder. subscribeChanges
 * reuses that result to load a typeface per font.
 */
package com.garviria.typeface.source

import android.graphics.Typeface

import android.content.res.Resources
import com.garviria.util.rxutil.retryWithDelay
import com.garviria.util.rxutil.subscribeComputationSingle
import com.garviria.util.rxutil.subscribeIoObservable
import com.garviria.util.rxutil.suppressErrors
import com.google.gson.Gson
import com.google.gson.JsonParser
import fonts.Font
import com.garviria.typeface.source.FontPairing
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader

internal class IFontPairingImpl(
  private val fontRepository: FontRepository,
  private val resources: Resources,
  private val packageJsonFileResourceId: Int,
  private val workerScheduler: Scheduler
) : BundleProvider {

  /**
   * Cache guarded by its own monitor. The first successful load fills it, and getFontBundles
   * returns it directly afterwards.
   */
  private val pairings = mutableListOf<FontPairing>()

  private fun readJsonText() =
    Single.fromCallable { readRawResource() }
      .subscribeOn(workerScheduler)

  private fun readRawResource(): String {
    val stream = resources.openRawResource(packageJsonFileResourceId)
    val builder = StringBuilder()
    // Reads one char at a time until -1. use closes the reader and the wrapped resource stream
    // even on failure.
    BufferedReader(InputStreamReader(stream)).use { reader ->
      var v = reader.read()
      while (v != -1) {
        builder.append(v.toChar())
        v = reader.read()
      }
    }
    return builder.toString()
  }

  private fun peelJsonBundlesFromJsonText(jsonText: String): List<FontPairingJsonModel> =
    JsonParser().parse(jsonText)
      .asJsonArray
      .let { Gson().fromJson<List<FontPairingJsonModel>>(it, JsonFontListType().type) }


  /**
   * Concurrent first calls each run a full load, and only the first to succeed fills the cache. A
   * failing font lookup fails the whole Single, so nothing is cached.
   */
  override fun getFontBundles(): Single<List<FontPairing>> =
    if (synchronized(pairings) { pairings.isNotEmpty() }) { // Cache Duplicate Loading
      Single.just(pairings)
    } else {
      readJsonText()
        .map { peelJsonBundlesFromJsonText(it) }
        .flatMap { jsonFonts ->
          val fontNames = jsonFonts
            .map { listOf(it.fontTop, it.fontBottom) }
            .flatten()
            .toList()
          val scheduler = Schedulers.io()
          // Load every referenced font in parallel; zip keeps the order of the names
          val fonts: Single<List<Font>> = if (fontNames.isEmpty()) {
            Single.just(emptyList())
          } else {
            Single.zip(fontNames.map { fontRepository.findFont(it).subscribeOn(scheduler) }) {
              FontInstanceFilter(it)
            }
          }
          val pairingBuilder = PairingBuilder(jsonFonts)
          fonts.map { pairingBuilder(it) }
        }.doOnSuccess {
          synchronized(pairings) { if (pairings.isEmpty()) pairings.addAll(it) }
        }
    }

  /**
   * The caller ends the work by disposing the result, since subscribe() takes no consumer.
   * concatMap waits out each delay, so four fonts go out about 100 ms apart, the last at roughly
   * 400 ms. Errors still reaching onErrorReturn become Typeface.DEFAULT, so one bad font does not
   * end the stream.
   */
  override fun subscribeChanges(): Disposable {
    return getFontBundles()
      .map { PairingFontFlattener(it) }
      .toObservable()
      .flatMapIterable { IterableUnwrapper(it) }
      .concatMap { DelayedFontEmitter(it) }
      .flatMapSingle { font ->
        fontRepository.loadTypeface(font)
          .subscribeComputationSingle()
          .retryWithDelay(3, 100L)
          .suppressErrors()
          .onErrorReturn { Typeface.DEFAULT }
      }
      .subscribeIoObservable()
      .subscribe()
  }
}
