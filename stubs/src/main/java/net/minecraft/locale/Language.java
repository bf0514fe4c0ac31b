// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
// Translations come from assets/<namespace>/lang/en_us.json of every loaded mod on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Map<String, String> table;

    public static synchronized String getOrDefault(String key) {
        if (table == null) {
            table = new HashMap<>();
            for (IModInfo mod : ModList.get().getMods()) {
                // Only en_us files are read, whatever language a player has chosen, unlike
                // Minecraft's client.
                try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + mod.getModId() + "/lang/en_us.json")) {
                    if (in == null) continue;
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception e) {
                    throw new IllegalStateException("Bad lang file of " + mod.getModId(), e);
                }
            }
        }
        return table.getOrDefault(key, key);
    }
}
