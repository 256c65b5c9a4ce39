/*
 * Reads the app's raw resources and assets through the same loaders, Gson adapters and
 * Koin-provided components the app uses, and checks the sizes, fields and cross-references of what
 * they give. The resources and assets fields come from Robolectric's application for each test.
 * Koin runs only inside layoutAndOptionFilesParse and is stopped in a finally block, so no other
 * test finds it running.
 */
package res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;

import com.garviria.renrenex.doodle.DoodleResIdsE;
import com.garviria.renrenex.doodle.data.DoodleColorLoader;
import com.garviria.renrenex.editor.setting.SettingJsonModel;
import com.garviria.renrenex.google_beta.R;
import com.garviria.typeface.source.FontJsonTranslator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fonts.Font;
import logging.EventLogger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.scrap.CollageOptionData;
import app.scrap.PhotoAspectRatioCount;
import collage.grid.CollageGridsContainer;
import com.garviria.renrenex.store.BorderColorRepository;
import com.garviria.typeface.source.BundleProvider;
import obvaria.ObvaRiaSource;
import option.EmptyOption;
import option.Option;
import org.koin.java.KoinJavaComponent;
import template.category.SubTemplateCategory;
import testsupport.AppKoin;
import textpicker.options.BackgroundOptionSource;
import textpicker.options.TextOptionSource;
import template.category.SuperTemplateCategory;

/** The raw and asset data files, read through the code of the app that parses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RawDataTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    /**
     * try-with-resources closes the stream even if reading fails, and the whole content is decoded
     * as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void doodleColoursLoad() {
        // blockingGet waits for the loader's Single, so the colours are ready before the asserts.
        List<Integer> colors = new DoodleColorLoader(resources).observeDoodleColors().blockingGet();
        assertEquals(7, colors.size());
        assertEquals(Color.BLACK, (int) colors.get(0));
        // The id DoodleResIdsE holds must be the generated id of the raw resource it names.
        assertEquals(R.raw.doodle_res_ids_e_res_id, DoodleResIdsE.resId);
    }

    /** Each font bundle deserializes and its asset font file is there. */
    @Test
    public void builtInFontListsParse() throws Exception {
        // Exceptions the font translator reports through logException are gathered here, so a bad
        // entry shows up even if parsing goes on.
        List<Throwable> logged = new ArrayList<>();
        // A dynamic proxy serves as the EventLogger: it records the first argument of logException
        // calls and returns null from every call.
        EventLogger logger = (EventLogger) Proxy.newProxyInstance(EventLogger.class.getClassLoader(),
            new Class<?>[] {EventLogger.class}, (proxy, method, args) -> {
                if (method.getName().equals("logException")) logged.add((Throwable) args[0]);
                return null;
            });
        // Registering FontJsonTranslator for Font makes each edge go through the app's own
        // adapter, not Gson's reflection.
        Gson gson = new GsonBuilder().registerTypeAdapter(Font.class, new FontJsonTranslator(logger)).create();
        // Both raw files have the same data.category.bundles.edges shape, so one loop reads them.
        for (int id : new int[] {R.raw.font_list, R.raw.package_json_file}) {
            JsonArray edges = JsonParser.parseString(read(resources.openRawResource(id))).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("category").getAsJsonObject("bundles")
                .getAsJsonArray("edges");
            assertTrue(edges.size() > 0);
            for (int i = 0; i < edges.size(); i++) {
                Font font = gson.fromJson(edges.get(i), Font.class);
                assertNotNull(font);
                assertFalse(font.getNeedDownload());
                assertNotNull(assets.open(font.getTypefaceURL().substring("assets://".length())));
            }
        }
        // Comparing against an empty list fails with the logged throwables shown if any entry was
        // reported.
        assertEquals(new ArrayList<Throwable>(), logged);
    }

    @Test
    public void collageSettingsParse() throws Exception {
        SettingJsonModel settings = new Gson().fromJson(
            new InputStreamReader(assets.open("collage_settings.json")), SettingJsonModel.class);
        assertEquals("Sans", settings.getText().getFont());
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so these
        // bare calls are the checks on the colour fields.
        Color.parseColor(settings.getText().getColor());
        Color.parseColor(settings.getImage().getBorderColor());
        Color.parseColor(settings.getDoodle().getColor());
        assertTrue(settings.getDoodle().getSize() > 0);
        assertTrue(settings.getDefaultBackground().startsWith("color://#"));
    }

    /** The start page's super categories hold the same categories as the category list. */
    @Test
    public void templateCategoriesParse() throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List element type, which Gson needs to build
        // typed elements.
        List<SuperTemplateCategory> supers = gson.fromJson(
            new InputStreamReader(assets.open("template_first/super_categories.json")),
            new TypeToken<List<SuperTemplateCategory>>() {}.getType());
        List<SubTemplateCategory> subs = gson.fromJson(
            new InputStreamReader(assets.open("template_first/categories.json")),
            new TypeToken<List<SubTemplateCategory>>() {}.getType());
        Set<String> subIds = new HashSet<>();
        for (SubTemplateCategory c : subs) subIds.add(c.getId());
        Set<String> inSupers = new HashSet<>();
        for (SuperTemplateCategory s : supers) {
            // No super category may be empty.
            assertFalse(s.getCategories().isEmpty());
            for (SubTemplateCategory c : s.getCategories()) inSupers.add(c.getId());
        }
        // Set equality works both ways: every listed category sits in some super category, and no
        // super category names an id the list lacks. Duplicates collapse, so repeats are not
        // caught.
        assertEquals(subIds, inSupers);
    }

    /** Grids, plain layouts, option lists and font pairings, each read by the code that the app runs. */
    @Test
    public void layoutAndOptionFilesParse() {
        Application app = RuntimeEnvironment.getApplication();
        // The container and font bundles come from Koin as the app wires them; the finally block
        // stops Koin even when an assert fails.
        AppKoin.start(app);
        try {
            assertFalse(KoinJavaComponent.<CollageGridsContainer>get(CollageGridsContainer.class).grids.isEmpty());
            assertFalse(KoinJavaComponent.<BundleProvider>get(BundleProvider.class).getFontBundles().blockingGet().isEmpty());
        } finally {
            AppKoin.stop();
        }
        List<Option> borders = new BorderColorRepository(resources).loadOptions().blockingGet();
        // Border options start with the EmptyOption entry and hold at least one real option after
        // it.
        assertTrue(borders.get(0) instanceof EmptyOption);
        assertTrue(borders.size() > 1);
        assertFalse(new TextOptionSource(resources).loadOptions().blockingGet().isEmpty());
        assertTrue(new BackgroundOptionSource(resources).loadOptions().blockingGet().size() > 1);
        PhotoAspectRatioCount twoSquares = new PhotoAspectRatioCount(0, 0, 2);
        // getLayouts emits lists; the filter skips empty ones and blockingFirst takes the first
        // non-empty one.
        List<CollageOptionData> plain = new ObvaRiaSource(app, new Gson(), true).getLayouts(twoSquares, 3)
            .filter(list -> !list.isEmpty()).blockingFirst();
        // Each returned layout must convert back to the requested count of two square photos.
        for (CollageOptionData layout : plain) assertEquals(twoSquares, layout.toAspectRatioCount());
    }
}
