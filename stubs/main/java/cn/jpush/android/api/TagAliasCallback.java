// Stand-in for JPush's TagAliasCallback (cn.jpush.android.api), not served by any registry.
package cn.jpush.android.api;

import java.util.Set;

/** Hears whether an alias was set: code 0 when it was. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
