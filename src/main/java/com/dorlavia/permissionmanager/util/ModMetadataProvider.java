/*
 * Builds a lazily filled, process-wide cache of each loaded mod's id, display name and description
 * from the NeoForge mod list, and serves these by id. Each public getter first calls ensureLoaded,
 * which scans the mod list once, fills both maps and stores a sorted id list; after that, calls
 * return at once. A non-blank description held in ClientGlobalState overrides the cached one.
 */
package com.dorlavia.permissionmanager.util;

import com.dorlavia.permissionmanager.client.state.ClientGlobalState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Utility to extract mod names and descriptions from the NeoForge ModList
 * without hardcoding text.
 */
public class ModMetadataProvider {
    private static final Map<String, String> displayNames = new HashMap<>();
    private static final Map<String, String> descriptions = new HashMap<>();
    private static List<String> cachedAllIds = new ArrayList<>();
    private static boolean loaded = false;

    /**
     * Populates the cache if it hasn't been done yet.
     */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;

        for (IModInfo mod : ModList.get().getMods()) {
            String id = mod.getModId();
            
            String name = mod.getDisplayName();
            // A missing or blank name falls back to a title-cased form of the id.
            if (name == null || name.isBlank()) name = formatModId(id);
            displayNames.put(id, name);

            String desc = mod.getDescription();
            if (desc == null || desc.isBlank()) {
                desc = "Protocolo t\u00e9cnico: " + id;
            }
            descriptions.put(id, desc);
        }

        // The ids come from the map keys, so a repeated id appears only once, and sorting gives
        // callers an alphabetical order.
        cachedAllIds = new ArrayList<>(displayNames.keySet());
        Collections.sort(cachedAllIds);
    }

    private static String formatModId(String id) {
        if (id == null) return "Unknown";
        // Underscores and hyphens become word breaks, and empty pieces from doubled separators are
        // skipped, so "my__cool-mod" gives "My Cool Mod"; only first letters change case.
        String[] parts = id.replace('_', ' ').replace('-', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }

    public static List<String> getAllModIds() {
        ensureLoaded();
        // Returns a copy, so callers cannot alter the cached list.
        return new ArrayList<>(cachedAllIds);
    }

    public static String getDisplayName(String modid) {
        ensureLoaded();
        // An unknown id returns the id itself.
        return displayNames.getOrDefault(modid, modid);
    }

    public static String getDescription(String modid) {
        ensureLoaded();
        // A non-blank description from the client state takes precedence over the one from the mod
        // list.
        String custom = ClientGlobalState.getModDescriptionsMap().get(modid);
        if (custom != null && !custom.isBlank()) return custom;
        return descriptions.getOrDefault(modid, "Protocolo t\u00e9cnico detectado: " + modid);
    }
}
