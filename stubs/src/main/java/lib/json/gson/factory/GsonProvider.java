// Stand-in for lib.json.gson.factory GsonProvider: one shared Gson.
package lib.json.gson.factory;

import com.google.gson.Gson;

public class GsonProvider {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
