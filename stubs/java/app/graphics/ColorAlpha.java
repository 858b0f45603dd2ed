// Stand-in for the bug-report/survey SDK's colour helper, known only under the renamed name app.graphics.ColorAlpha:
// the colour with the given alpha (0-255).
package app.graphics;

import androidx.core.graphics.ColorUtils;

public class ColorAlpha {
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
