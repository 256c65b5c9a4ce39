// Stand-in for the native library libcontourpathoffset (not in the project): PathEffectUtils'
// `external fun parallelOffset` in Java, as a Robolectric shadow (robolectric.properties
// instruments the package, which also turns its System.loadLibrary into a no-op). It offsets
// the polyline by `padding` along each vertex's normal (miter join, length capped), giving one
// polyline, closed when the input is.
package stubs.nativelibs;

import android.graphics.PointF;
import com.garviria.renrenex.image_processing.path.effect.Polyline;
import java.util.ArrayList;
import java.util.Vector;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.garviria.renrenex.image_processing.path.effect.PathEffectUtils", isInAndroidSdk = false)
public class ShadowPathEffectUtils {

    @Implementation
    protected ArrayList<Polyline> parallelOffset(ArrayList<PointF> input, int nPoints, float padding,
            boolean closed, boolean selfIntersect) {
        ArrayList<Polyline> out = new ArrayList<>();
        int n = Math.min(nPoints, input.size());
        if (n < 2) return out;
        // Signed area: offset outwards whatever the winding.
        double area = 0;
        for (int i = 0; i < n; i++) {
            PointF a = input.get(i), b = input.get((i + 1) % n);
            area += (double) a.x * b.y - (double) b.x * a.y;
        }
        float side = area >= 0 ? -1f : 1f;
        Vector<PointF> vertices = new Vector<>();
        for (int i = 0; i < n; i++) {
            PointF prev = input.get(closed ? (i - 1 + n) % n : Math.max(i - 1, 0));
            PointF cur = input.get(i);
            PointF next = input.get(closed ? (i + 1) % n : Math.min(i + 1, n - 1));
            float[] n1 = normal(prev, cur);
            float[] n2 = normal(cur, next);
            if (n1 == null) n1 = n2;
            if (n2 == null) n2 = n1;
            if (n1 == null) continue;
            float mx = n1[0] + n2[0], my = n1[1] + n2[1];
            float len = (float) Math.hypot(mx, my);
            if (len < 1e-6f) {
                mx = n1[0];
                my = n1[1];
                len = 1f;
            }
            mx /= len;
            my /= len;
            // The miter grows as 1/cos(half the turn); cap it at twice the padding.
            float cos = mx * n1[0] + my * n1[1];
            float d = padding / Math.max(cos, 0.5f);
            vertices.add(new PointF(cur.x + side * mx * d, cur.y + side * my * d));
        }
        if (!vertices.isEmpty()) out.add(new Polyline(vertices, closed));
        return out;
    }

    /** The unit left normal of a→b, or null for a zero-length segment. */
    private static float[] normal(PointF a, PointF b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float len = (float) Math.hypot(dx, dy);
        return len < 1e-6f ? null : new float[] {-dy / len, dx / len};
    }
}
