/*
 * Stores saved accounts as name=password pairs in a properties file at a path the caller gives.
 * Each call reads the whole file again and nothing is cached between calls. saveUser loads the
 * file, sets one entry and rewrites everything, so saving a name twice keeps only its latest
 * password.
 */
package cn.ks.sdk.util;

import cn.ks.sdk.entry.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The accounts that logged in on this device, name to password, in a properties file.
 */
public class UserFileUtil {
    private final File file;

    private UserFileUtil(String path) {
        file = new File(path);
    }

    /**
     * Each call builds a new object; objects made with the same path share only the file on disk.
     */
    public static UserFileUtil getInstance(String path) {
        return new UserFileUtil(path);
    }

    private Properties load() {
        Properties properties = new Properties();
        // A missing file gives an empty set, and a read error is logged while the properties are
        // returned as they stand.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                Logger.d("read users: " + e);
            }
        }
        return properties;
    }

    /** The saved accounts by name; empty when there is no file or it cannot be read. */
    public ArrayList<UserInfo> getUsers() {
        Properties properties = load();
        ArrayList<UserInfo> users = new ArrayList<>();
        // The TreeSet sorts the names, so the list comes out ordered: "bob" and "amy" are returned
        // as amy, then bob.
        for (String name : new TreeSet<>(properties.stringPropertyNames())) {
            users.add(new UserInfo(name, properties.getProperty(name)));
        }
        return users;
    }

    public void saveUser(String name, String password) {
        Properties properties = load();
        properties.setProperty(name, password);
        // The parent folder is created first, so the first save into a directory that doesn't
        // exist yet can still open the file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (Exception e) {
            Logger.d("save user: " + e);
        }
    }
}
