/*
 * Builds small function objects that read, delete, insert and filter user attributes through
 * UserAttributeCacheManager. Each factory returns a new anonymous Mapper, Action or Filter that
 * callers can pass into generic pipelines. The objects keep no state of their own, and every read
 * or write goes straight to the cache manager. The filters turn a key whose stored type code is 1
 * into null, or leave it out of the result map, and pass everything else through unchanged.
 */
package app.attributes;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.StringUtility;
import com.instabug.library.util.filters.Filter;

import java.util.HashMap;

import app.functions.Action;
import app.functions.Mapper;

/**
 * Retriever, deleter and inserter functions for user attributes
 */
public final class UserAttributeFunctions {

    /**
     * Returns a mapper that looks up a key's cached value; a null key gives null without touching
     * the cache.
     */
    public static Mapper<String, String> retriever() {
        return new Mapper<String, String>() {
            @SuppressLint("ERADICATE_RETURN_NOT_NULLABLE")
            @Override
            public String apply(String key) {
                return key == null ? null : UserAttributeCacheManager.retrieve(key);
            }
        };
    }


    /**
     * The returned action ignores a null key instead of passing it on to the cache.
     */
    public static Action<String> deleter() {
        return new Action<String>() {
            @Override
            public void apply(String key) {
                if (key != null) {
                    UserAttributeCacheManager.delete(key);
                }
            }
        };
    }

    /**
     * Deletes each key of the given map and ignores its values; a null map does nothing.
     */
    public static Action<HashMap<String, String>> mapDeleter() {
        return new Action<HashMap<String, String>>() {
            @Override
            public void apply(HashMap<String, String> hashAttributes) {
                if (hashAttributes != null) {
                    for (HashMap.Entry<String, String> entry : hashAttributes.entrySet()) {
                        UserAttributeCacheManager.delete(entry.getKey());
                    }
                }
            }
        };
    }

    public static Action<Pair<String, String>> inserter() {
        return new Action<Pair<String, String>>() {
            @Override
            public void apply(Pair<String, String> pair) {
                if (pair != null) {
                    // A null value is logged and skipped, so the key is neither inserted nor
                    // cleared; the key itself is never checked.
                    if (pair.second == null) {
                        InstabugSDKLogger.e("AttributeFiltersFunctions", "Passed null value to UserAttribute key: " + pair.first + ".Ignoring this attribute.");
                        return;
                    }
                    // Only the value is trimmed before it is stored; the key is stored as given.
                    String value = StringUtility.trimString(pair.second);
                    UserAttributeCacheManager.insert(pair.first, value);
                }
            }
        };
    }

    public static Filter<String> typeFilter() {
        return new Filter<String>() {
            @SuppressLint("ERADICATE_RETURN_NOT_NULLABLE")
            @Override
            public String apply(String s) {
                // The key comes back unchanged unless its stored type code is 1, in which case
                // null marks it as filtered out.
                int typeRendering = UserAttributeCacheManager.getType(s);

                if (typeRendering == 1) {
                    return null;
                }

                return s;
            }
        };
    }

    public static Filter<Pair<String, String>> pairTypeFilter() {
        return new Filter<Pair<String, String>>() {
            @SuppressLint("ERADICATE_RETURN_NOT_NULLABLE")
            @Override
            public Pair<String, String> apply(Pair<String, String> pair) {
                // Only the pair's key decides the outcome, and the same pair object is returned
                // when it is kept.
                int typeRendering = UserAttributeCacheManager.getType(pair.first);

                if (typeRendering == 1) {
                    return null;
                }

                return pair;
            }
        };
    }

    public static Filter<HashMap<String, String>> mapTypeFilter() {
        return new Filter<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> apply(HashMap<String, String> hashAttributes) {
                // A new map is always returned, empty when the input is null; for example {a:x,
                // b:y} where only b has type 1 gives {a:x}.
                HashMap<String, String> result = new HashMap<>();
                if (hashAttributes != null) {
                    for (HashMap.Entry<String, String> entry : hashAttributes.entrySet()) {
                        int typeRendering = UserAttributeCacheManager.getType(entry.getKey());
                        if (typeRendering != 1) {
                            result.put(entry.getKey(), entry.getValue());
                        }
                    }
                }

                return result;
            }
        };
    }
}
