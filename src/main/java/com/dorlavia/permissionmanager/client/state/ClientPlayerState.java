/*
 * Client-side snapshot of the local player's permission state: allowed mods, selected groups, the
 * choices lock, slot counts and interaction rules. update replaces every field at once with copies
 * of the given collections. Every collection getter returns a new copy, so no caller can change
 * the stored sets or map through a shared reference.
 */
package com.dorlavia.permissionmanager.client.state;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClientPlayerState {
    private static Set<String> allowedMods = new HashSet<>();
    private static Set<String> selectedGroups = new HashSet<>();
    private static boolean choicesLocked = false;
    /**
     * Holds 5 max slots and 0 used slots until the first update replaces them.
     */
    private static int maxSlots = 5;
    private static int usedSlots = 0;
    private static Map<String, PermissionManagerSavedData.InteractionRule> playerRules = new HashMap<>();

    public static void update(Set<String> mods, Set<String> groups, boolean locked, int max, int used,
            Map<String, PermissionManagerSavedData.InteractionRule> rules) {
        allowedMods = new HashSet<>(mods);
        selectedGroups = new HashSet<>(groups);
        choicesLocked = locked;
        maxSlots = max;
        usedSlots = used;
        // Only the map is copied; the InteractionRule values are the same objects the caller
        // passed in.
        playerRules = new HashMap<>(rules);
    }

    public static Set<String> getAllowedMods() {
        return new HashSet<>(allowedMods);
    }

    public static Set<String> getSelectedGroups() {
        return new HashSet<>(selectedGroups);
    }

    public static boolean isChoicesLocked() {
        return choicesLocked;
    }

    public static int getMaxSlots() {
        return maxSlots;
    }

    public static int getUsedSlots() {
        return usedSlots;
    }

    public static Map<String, PermissionManagerSavedData.InteractionRule> getPlayerRules() {
        // Each call builds a new map, so a caller who checks rules often should keep the result
        // instead of calling again.
        return new HashMap<>(playerRules);
    }
}
