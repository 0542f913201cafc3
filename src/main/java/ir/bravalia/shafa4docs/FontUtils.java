/*
 * Replaces one of Typeface's static default fields through reflection with a font loaded from the
 * app assets, so code that uses that default afterwards gets the asset font.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

class FontUtils {

    /**
     * Replaces the static Typeface field of that name (e.g. "MONOSPACE") with the asset font. A
     * failure is printed and the default typeface stays.
     */
    static void setDefaultFont(Context context, String typefaceFieldName, String assetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetName);
            Field field = Typeface.class.getDeclaredField(typefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
