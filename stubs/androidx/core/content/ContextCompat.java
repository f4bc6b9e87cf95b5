// Stand-in for androidx.core (ContextCompat), which no package registry here serves.
// Only the members the app calls; both go straight to the Context (the app's minSdk has them).
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat {
	private ContextCompat() {}

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}

	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}
}
