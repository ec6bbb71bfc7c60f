/*
 * Holds a shared ApiOptions constant built from the value 5, and constructs "profile" and "email"
 * Scope objects when the class is loaded.
 */
package signin;

import apis.ApiOptions;

import com.google.android.gms.common.api.Scope;

public abstract class ScopeConstants {
    public static final ApiOptions CLIENT = new ApiOptions(5);

    static {
        new Scope(1, "profile");
        new Scope(1, "email");
    }
}
