/*
 * Reads the share settings from a properties asset every time one is constructed. WXEntryActivity
 * takes appId from it, and ShareClickListener takes suffix.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Share settings from assets/share_config.properties (UTF-8): appId = the WeChat app id,
 * suffix = the text appended to Weibo messages. The constructor loads them.
 */
public class WxConfig {
	private static final String FILE = "share_config.properties";

	private Context context;
	public String appId;
	public String suffix;

	public WxConfig(Context context) {
		this.context = context;
		loadConfig();
	}

	/** Loaded, with an appId. */
	public boolean isValid() {
		// A successful load always sets suffix, at least to empty, so a null suffix means the file
		// could not be read.
		return !TextUtils.isEmpty(appId) && suffix != null;
	}

	/** Reads the file again; false when it cannot be read. A missing suffix is empty. */
	public boolean loadConfig() {
		InputStream is = null;
		try {
			is = context.getAssets().open(FILE);
			Properties props = new Properties();
			// The UTF-8 reader is needed for non-ASCII values, because Properties.load given an
			// InputStream reads ISO-8859-1.
			props.load(new InputStreamReader(is, "UTF-8"));
			appId = props.getProperty("appId");
			suffix = props.getProperty("suffix", "");
			return true;
		} catch (Exception e) {
			ShareUtils.logError("read " + FILE + " failed: " + e);
			return false;
		} finally {
			ShareUtils.closeQuietly(is);
		}
	}
}
