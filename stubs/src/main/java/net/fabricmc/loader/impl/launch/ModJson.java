// Stand-in for Fabric Loader's mod metadata reader (net.fabricmc.loader.impl.launch): the parts of a fabric.mod.json the start uses.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record ModJson(String id, String name, String version, Map<String, List<String>> entrypoints, List<String> mixins) {

    /** Every fabric.mod.json the loader can see, in classpath order. */
    public static List<ModJson> readAll(ClassLoader loader) throws IOException {
        List<ModJson> out = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json")))
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                out.add(parse(JsonParser.parseReader(r).getAsJsonObject()));
            } catch (RuntimeException e) {
                throw new IOException("Bad fabric.mod.json at " + url + ": " + e.getMessage(), e);
            }
        return out;
    }

    private static ModJson parse(JsonObject o) {
        String id = o.get("id").getAsString();
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (o.has("entrypoints"))
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("entrypoints").entrySet())
                entrypoints.put(e.getKey(), names(e.getValue(), "value"));
        return new ModJson(id, o.has("name") ? o.get("name").getAsString() : id, o.get("version").getAsString(),
                Collections.unmodifiableMap(entrypoints), o.has("mixins") ? names(o.get("mixins"), "config") : List.of());
    }

    // A list whose items are either plain strings or objects holding the string under `field`.
    private static List<String> names(JsonElement list, String field) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray())
            out.add(e.isJsonObject() ? e.getAsJsonObject().get(field).getAsString() : e.getAsString());
        return List.copyOf(out);
    }
}
