/*
 * Reads a dimension resource in pixels: a as a raw float, b as a rounded int size.
 */
package ralvolix.tagsedittext.e;

import android.content.Context;

public final class a_2 {
  public static float a(Context context, int id) {
    return context.getResources().getDimension(id);
  }
  
  public static int b(Context context, int id) {
    return context.getResources().getDimensionPixelSize(id);
  }
}
