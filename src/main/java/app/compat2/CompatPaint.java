package app.compat2;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import com.airbnb.lottie.utils.MiscUtils;

/**
 * A Paint that clamps alpha, writes it into the color below API 30 and ignores text locales.
 */
public class CompatPaint extends Paint {

    /**
     * Both constructors defer to Paint; alpha and locale handling apply only through the overrides
     * below.
     */
    public CompatPaint() {
        super();
    }

    public CompatPaint(int flags) {
        super(flags);
    }

    // Below API 30 the clamped alpha is written into the alpha channel of the current color.
    @Override
    public void setAlpha(int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int color = getColor();
            // Alpha is clamped to 0..255 and replaces only the top byte. For example, 128 on
            // 0xFF112233 gives 0x80112233, and 300 becomes 255.
            setColor((MiscUtils.clamp(alpha, 0, 255) << 24) | (color & 0xffffff));
        } else {
            super.setAlpha(MiscUtils.clamp(alpha, 0, 255));
        }
    }

    @Override
    public void setTextLocales(@NonNull LocaleList locales) {
        // Text locales are ignored.
    }

    public CompatPaint(PorterDuff.Mode mode) {
        super();
        // Each call builds a new PorterDuffXfermode for the given mode.
        setXfermode(new PorterDuffXfermode(mode));
    }

    public CompatPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }
}
