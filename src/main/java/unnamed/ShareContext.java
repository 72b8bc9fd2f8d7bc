/*
 * A public holder for one Context, which only the constructor sets.
 */
package unnamed;

import android.content.Context;

/**
 * Hands ShareUtils' row-holder constructor the context its resource lookups need.
 */
public class ShareContext {

	public Context context;

	public ShareContext(Context context) {
		this.context = context;
	}
}
