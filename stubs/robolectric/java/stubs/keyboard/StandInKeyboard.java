// Stand-in for the device's soft keyboard (an input method, another program of the device):
// Robolectric's InputMethodManager only records that the keyboard was asked to show or hide. Here,
// while it shows, a window's visible frame loses the keyboard's height, and the window is laid out
// again when it shows or hides, as a device does when its keyboard comes up over a window. The
// app's keyboard observers (util.keyboard.SoftKeyboardObserver) read that frame from their root view.
package stubs.keyboard;

import android.graphics.Rect;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import java.lang.ref.WeakReference;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewGroup;

public final class StandInKeyboard {
    /** The keyboard's height, in dp. */
    public static final int HEIGHT_DP = 200;

    /** The root of the window the keyboard was last shown for. */
    private static WeakReference<View> window = new WeakReference<>(null);

    private StandInKeyboard() {}

    private static boolean isShown() {
        InputMethodManager manager = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        return ((ShadowInputMethodManager) Shadow.extract(manager)).isSoftInputVisible();
    }

    @Implements(InputMethodManager.class)
    public static class ShadowKeyboardInputMethodManager extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
            window = new WeakReference<>(view.getRootView());
            setSoftInputVisibilityHandler(visible -> {
                View root = window.get();
                if (root != null) root.requestLayout();
            });
            return super.showSoftInput(view, flags, resultReceiver);
        }
    }

    @Implements(ViewGroup.class)
    public static class ShadowKeyboardWindow extends ShadowViewGroup {
        @Implementation
        @Override
        protected void getWindowVisibleDisplayFrame(Rect rect) {
            super.getWindowVisibleDisplayFrame(rect);
            if (isShown()) {
                rect.bottom -= Math.round(HEIGHT_DP * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
            }
        }
    }
}
