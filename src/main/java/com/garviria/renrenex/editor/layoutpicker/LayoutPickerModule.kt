package com.garviria.renrenex.editor.layoutpicker

import android.graphics.Color
import collage2.CollageIdFormatter
import com.garviria.renrenex.editor.layoutpicker.domain.CollageGridProvider
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutPickerComponentFactory
import com.garviria.renrenex.editor.layoutpicker.domain.PickerFactory
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutCollageGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.AnalyzedMetadataProvider
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.CollageAnalyzerConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.CollageImageAnalyzer
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.RandomMessagePicker
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.BackgroundDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.BlurredImageDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.DefaultColorDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.decorator.MaskCutoutDecorator
import com.garviria.renrenex.editor.layoutpicker.fastmode.ml.backgroundselection.source.BackgroundSourceRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.repository.LayoutShapeRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.singlephoto.BlurredPhotoLoader
import com.garviria.renrenex.editor.layoutpicker.strategypicker.PickerFactoryImpl
import com.garviria.renrenex.editor.layoutpicker.strategypicker.PickerFactory as StrategyPickerFactory
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.GridLayoutProvider
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.config.ConfigPrefs
import com.google.gson.GsonBuilder
import k8.ItemViewFactoryResolver
import app.background.MlBackgroundDecorator
import app.layoutpicker.OptionListSource
import app.layoutpicker.ComboOptionListSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.core.parameter.parametersOf
import org.koin.dsl.bind
import org.koin.dsl.module
import obvaria.ObvaRiaSource

private val layoutPickerModule = module {
  // Factory, so each widget gets a fresh PickerFactory whose generator is tied to that widget's
  // collage id.
  factory<PickerFactory> { (widget: DrasaLorWidget) ->
    // Resolved here although the factory does not take it
    get<LayoutShapeRepository>()
    LayoutPickerComponentFactory(
      drasaLorWidget = widget,
      canvasSizeProvider = get(),
      collageOptionGeneratorFactory = get { parametersOf(widget.collage.id) },
      gridCollageModelProvider = get(),
      imageAnalyzer = get(),
      templateRepository = get(),
      templateSearchRepository = get(),
      searchTermRepository = get(),
      userIapRepository = get(),
      phoneStatusRepository = get(),
      imageFileHelper = get(),
    )
  }
  single {
    BackgroundSourceRepository(
      context = androidContext(),
      gson = GsonBuilder().create()
    )
  }

  // Built once, so reset() runs only on first creation; a captureTaskScheduler passed on any later
  // lookup is not used.
  single { (captureTaskScheduler: CaptureTaskScheduler) ->
    MlBackgroundDecorator(
      captureTaskScheduler = captureTaskScheduler,
      mlBackgroundSource = get(),
      backgroundBundleSource = get(),
    ).apply { reset() }
  }
  // Koin creates this single once, so the first collageId decides the decorator for every later
  // caller.
  single { (collageId: Long) ->
    val collagePath = CollageIdFormatter.formatCollageId(collageId)
    val analyzerConfig = get<CollageAnalyzerConfig> { parametersOf(collagePath) }
    BlurredImageDecorator(BlurredPhotoLoader(analyzerConfig))
  }

  single { (collageId: Long) ->
    val collagePath = CollageIdFormatter.formatCollageId(collageId)
    MaskCutoutDecorator(
      get<AnalyzedMetadataProvider> { parametersOf(collagePath) }
    )
  }
  single {
    DefaultColorDecorator(Color.WHITE)
  }

  factory { (editorJson: String) ->
    CollageAnalyzerConfig.create(
        fileUtil = get(),
        imageFileHelper = get(),
        imageFolderPath = editorJson,
        imageProcessingService = get(),
    )
  }

  // Factory, so each lookup builds a new analyzer and resolves a Preview-mode scheduler for the
  // given path.
  factory { (collagePath: String) ->
    CollageImageAnalyzer(
        captureTaskScheduler = get { parametersOf(collagePath, RenderMode.Preview) },
        imageAnalyzer = get(),
        imageToTextAnalyzer = RandomMessagePicker()
    )
  }
  // Each lookup also builds a new CollageImageAnalyzer and config for the same path through the
  // factories above.
  factory { (collagePath: String) ->
    AnalyzedMetadataProvider(
        collageImageAnalyzer = get { parametersOf(collagePath) },
        imageAnalyzer = get(),
        imageProcessingContext = get { parametersOf(collagePath) }
    )
  }
  // The generator takes the formatted path, not the raw id, and renders with a Preview scheduler.
  factory { (collageId: Long) ->
    val collagePath = CollageIdFormatter.formatCollageId(collageId)
    val isDebug = AppEnvironment.AppAuthorities.isDebuggable()
    LayoutCollageGenerator(
        imageFolderPath = collagePath,
        designerLayoutSource = get<ObvaRiaSource>(),
        captureTaskScheduler = get { parametersOf(collagePath, RenderMode.Preview) },
        enableTestingGenerators = isDebug
    )
  }

  // Single with a parameter: the widget from the first lookup builds the holder; widgets passed
  // later are not used.
  single<OptionListSource> { (widget: DrasaLorWidget) ->
    val config = CollageConfig.create(widget, true)
    ComboOptionListSource(
        factory = get { parametersOf(widget.collage.id) },
        config = config
    )
  }
  // Every picker resolves the shared OptionListSource, passing its own widget.
  factory<StrategyPickerFactory> { (widget: DrasaLorWidget) ->
    val context = androidContext()
    PickerFactoryImpl(context, widget, get<OptionListSource> { parametersOf(widget) })
  }
  single<ItemViewFactoryResolver> {
    ItemViewFactoryResolver()
  }

  single {
    val sharedPref = ConfigPrefs.getPreferences(androidContext())
    // The debug flag defaults to false when unset and is read once, when this single is first
    // built.
    val allDefaultSelected = sharedPref.getBoolean("pref_key_debug_all_designer_option", false)

    ObvaRiaSource(androidContext(), GsonBuilder().create(), allDefaultSelected)
  }

  // Resolvable both as CollageGridProvider and through the GridLayoutProvider interface.
  singleOf(::CollageGridProvider) bind GridLayoutProvider::class

  singleOf(::LayoutShapeRepository) bind LayoutShapeRepository::class

  singleOf(::BackgroundDecorator) bind BackgroundDecorator::class
}

fun getModule(): Module = layoutPickerModule
