// Stand-in for an obfuscated JSON library type (a Gson instance): hands on to Gson from Maven Central.
package u4;

import com.google.gson.Gson;

public final class n_2 {
    private final Gson gson = new Gson();

    /** The object as JSON. */
    public String h(Object value) {
        return gson.toJson(value);
    }
}
