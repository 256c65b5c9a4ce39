/*
 * Finds binding classes by walking the compiled classes directory, which it locates from a marker
 * class. It keeps top-level Binding-named classes outside library packages that have a static
 * inflate(LayoutInflater, ViewGroup, boolean). Each is inflated with a themed inflater and, where
 * it has a root getter, bound again from that root. Exceptions raised inside these calls are
 * collected, so one run reports every broken binding.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import org.robolectric.Shadows;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.AppKoin;

/**
 * Every view-binding class of the app that inflates a layout of its own: the layout inflates and
 * bind() finds each view it looks up, of the type it casts it to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    /** Custom views in the layouts find their collaborators through the app's Koin. */
    @Before
    public void startKoin() {
        // A device with OpenGL ES 2.0, which GPUImageView (photo_effect) asks for.
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        // 0x20000 holds major version 2 in the high 16 bits and minor version 0 in the low 16.
        gl.reqGlEsVersion = 0x20000;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class))
            .setDeviceConfigurationInfo(gl);
        AppKoin.start(RuntimeEnvironment.getApplication());
        // A device with OpenGL ES 2, which the slideshow's GPUImageView asks for when it is made.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
            .setDeviceConfigurationInfo(gles2);
    }

    @After
    public void stopKoin() {
        AppKoin.stop();
    }

    /** Packages of the libraries, whose classes are unpacked next to the app's. */
    private static final String[] LIBRARY_PREFIXES = {
        "androidx/", "android/", "com/google/", "com/airbnb/", "com/facebook/", "kotlin/", "kotlinx/",
        "io/", "org/", "com/bumptech/", "com/squareup/", "okhttp3/", "retrofit2/", "com/android/",
        "com/appsflyer/", "com/amplitude/", "dagger/", "javax/", "com/jakewharton/"
    };

    private static List<Class<?>> bindingClasses() throws Exception {
        // The marker sits in res/ under the classes root, so two getParent calls reach the root.
        // If the marker is missing, getResource returns null and this throws.
        Path marker = new File(BindingLayoutsTest.class.getClassLoader().getResource("res/ViewIds.class").toURI()).toPath();
        Path root = marker.getParent().getParent();
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Separators become slashes, so the prefix and pattern checks work on Windows as
                // well.
                String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                // Matches names such as FooBinding.class or FooBinding2.class. A $ marks a nested
                // or anonymous class, which is skipped.
                if (!rel.matches(".*Binding\\d*\\.class") || rel.contains("$")) continue;
                boolean library = false;
                for (String prefix : LIBRARY_PREFIXES) library |= rel.startsWith(prefix);
                if (library) continue;
                // Drops the 6-character .class suffix and turns the path into a class name;
                // forName also initialises the class.
                Class<?> c = Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'));
                // Classes that merely end in Binding, or whose inflate takes other arguments, are
                // left out.
                if (inflateMethod(c) != null) out.add(c);
            }
        }
        return out;
    }

    private static Method inflateMethod(Class<?> c) {
        try {
            Method m = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            return Modifier.isStatic(m.getModifiers()) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context context = new ContextThemeWrapper(app,
            com.garviria.renrenex.google_beta.R.style.Theme_MaterialComponents_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<Class<?>> classes = bindingClasses();
        // Guards against a walk that finds nothing, which would let the test pass with no checks.
        assertTrue("no binding classes found", classes.size() > 20);
        List<String> failures = new ArrayList<>();
        for (Class<?> c : classes) {
            try {
                // A null parent and attach false, as SearchTermBinding's one-argument inflate
                // passes.
                Object binding = inflateMethod(c).invoke(null, inflater, null, false);
                assertNotNull(binding);
                Method bind = c.getMethod("bind", View.class);
                Method getRoot = rootGetter(c);
                if (getRoot != null) {
                    View root = (View) getRoot.invoke(binding);
                    // bind must find the views again in the inflated root. A missing id or a wrong
                    // cast throws inside invoke and is recorded below.
                    assertNotNull(bind.invoke(null, root));
                }
            } catch (InvocationTargetException e) {
                failures.add(c.getName() + ": " + e.getCause());
            }
        }
        // Compared with an empty list, so the message names each failing binding with its cause.
        assertEquals("bindings that fail on their own layout", new ArrayList<String>(), failures);
    }

    private static Method rootGetter(Class<?> c) {
        // getRoot is tried first and getRootView only when there is no public getRoot. A null
        // result skips the bind check.
        for (String name : new String[] {"getRoot", "getRootView"}) {
            try {
                return c.getMethod(name);
            } catch (NoSuchMethodException ignored) {
                // the other name
            }
        }
        return null;
    }
}
