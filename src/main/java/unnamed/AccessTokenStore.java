/*
 * Persists access credentials as key/value pairs in a private properties file and rebuilds a
 * cached AccessToken from them. One shared instance, created on the first getInstance call, keeps
 * the first Context it is given. saveProperty writes keys and getToken reads them back. Each
 * readProperty reloads the whole file, and once getToken has built a token it keeps returning that
 * object without rereading.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public final class AccessTokenStore {

    /**
     * Stays null until accessToken and accessSecret are both stored and non-empty; later saves do
     * not refresh it once it is set.
     */
    AccessToken token = null;
    private static AccessTokenStore INSTANCE = null;
    private Context context;

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static AccessTokenStore getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AccessTokenStore();
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    public AccessToken getToken() {

        if (token == null) {
            if (!StringHelper.isEmpty(readProperty("accessToken"))
                    && !StringHelper.isEmpty(readProperty("accessSecret"))) {
                token = new AccessToken();
                token.accessToken = readProperty("accessToken");
                token.accessSecret = readProperty("accessSecret");
                token.expiresIn = StringHelper.parseLong(readProperty("expiresIn"));
                token.uid = readProperty("uid");
            }
        }

        return token;
    }

    private String readProperty(String key) {
        Properties props = loadProperties();
        return props != null ? props.getProperty(key) : null;
    }

    private Properties loadProperties() {
        FileInputStream fis = null;
        Properties properties = new Properties();
        try {
            // A missing or unreadable file is swallowed and leaves an empty Properties, so readers
            // see null for every key. saveProperty writes to the same directory and file name.
            File dirConf = context.getDir("config", Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + "config");
            properties.load(fis);
        } catch (Exception e) {
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return properties;
    }

    /**
     * Rewrites the whole file with all existing keys plus this one, in the same dir loadProperties
     * reads. A failed write is only logged.
     */
    public void saveProperty(String key, String value) {
        Properties props = loadProperties();
        props.setProperty(key, value);
        FileOutputStream fos = null;
        try {
            File dirConf = context.getDir("config", Context.MODE_PRIVATE);
            File conf = new File(dirConf, "config");
            fos = new FileOutputStream(conf);
            props.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

}
