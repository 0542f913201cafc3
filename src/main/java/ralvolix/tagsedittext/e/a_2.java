package ralvolix.tagsedittext.e;

import android.content.Context;

public final class a_2 {
  /**
   * Keeps the fractional pixel value.
   */
  public static float a(Context paramContext, int id) {
    return paramContext.getResources().getDimension(id);
  }
  
  /**
   * Returns the dimension rounded to whole pixels.
   */
  public static int b(Context paramContext, int id) {
    return paramContext.getResources().getDimensionPixelSize(id);
  }
}
