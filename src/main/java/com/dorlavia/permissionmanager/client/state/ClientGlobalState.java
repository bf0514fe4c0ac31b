/*
 * Client-side copy of server-wide permission settings, held in static fields that update replaces
 * all at once. Every collection passed in is copied into a new map or set, so later changes to the
 * caller's collections don't reach the stored state. Most collection getters also return fresh
 * copies, and single-key lookups fall back to defaults. Until the first update, the field
 * initialisers apply: 5 slots, rebinding allowed, everything else off or empty.
 */
package com.dorlavia.permissionmanager.client.state;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ClientGlobalState {
    private static boolean exclusiveMode = false;
    private static boolean interactionShield = false;
    private static boolean allowRebind = true;
    private static boolean playerControlRulesEnabled = false;
    private static int maxSlots = 5;
    private static Map<String, UUID> exclusiveOwners = new HashMap<>();
    private static Set<String> freeMods = new HashSet<>();
    private static Set<String> restrictedMods = new HashSet<>();
    private static Map<String, Set<String>> groups = new HashMap<>();
    private static Map<String, String> modDescriptions = new HashMap<>();
    private static Map<String, Integer> slotCosts = new HashMap<>();
    private static Map<UUID, String> playerNames = new HashMap<>();
    private static boolean progressionEnabled = false;
    private static Map<String, PermissionManagerSavedData.ProgressionProfile> difficultyProfiles = new HashMap<>();

    /**
     * The copies are shallow: the inner sets of grps and the profile objects are still the
     * caller's instances.
     */
    public static void update(boolean ex, boolean ish, boolean reb, boolean pcr, int ms, Map<String, UUID> owners, Set<String> free, Set<String> restricted, Map<String, Set<String>> grps, Map<String, String> descs, Map<String, Integer> costs, Map<UUID, String> names, boolean pe, Map<String, PermissionManagerSavedData.ProgressionProfile> profiles) {
        exclusiveMode = ex;
        interactionShield = ish;
        allowRebind = reb;
        playerControlRulesEnabled = pcr;
        maxSlots = ms;
        exclusiveOwners = new HashMap<>(owners);
        freeMods = new HashSet<>(free);
        restrictedMods = new HashSet<>(restricted);
        groups = new HashMap<>(grps);
        modDescriptions = new HashMap<>(descs);
        slotCosts = new HashMap<>(costs);
        playerNames = new HashMap<>(names);
        progressionEnabled = pe;
        difficultyProfiles = new HashMap<>(profiles);
    }

    public static boolean isExclusiveMode() { return exclusiveMode; }
    public static boolean isInteractionShield() { return interactionShield; }
    public static boolean isAllowRebind() { return allowRebind; }
    public static boolean isPlayerControlRulesEnabled() { return playerControlRulesEnabled; }
    public static int getMaxSlots() { return maxSlots; }
    public static boolean isFreeMod(String modid) { return freeMods.contains(modid); }
    public static boolean isRestrictedMod(String modid) { return restrictedMods.contains(modid); }
    public static Map<String, Set<String>> getGroups() { return new HashMap<>(groups); }
    public static Map<String, UUID> getExclusiveOwnersMap() { return new HashMap<>(exclusiveOwners); }
    /**
     * An unknown UUID gives the fixed text "Desconhecido" instead of null.
     */
    public static String getPlayerName(UUID uuid) { return playerNames.getOrDefault(uuid, "Desconhecido"); }
    public static Map<UUID, String> getPlayerNames() { return new HashMap<>(playerNames); }
    public static Map<String, Integer> getSlotCostsMap() { return new HashMap<>(slotCosts); }
    /**
     * An id with no configured cost counts as one slot.
     */
    public static int getSlotCost(String id) { return slotCosts.getOrDefault(id, 1); }
    public static Map<String, String> getModDescriptionsMap() { return new HashMap<>(modDescriptions); }
    public static boolean isProgressionEnabled() { return progressionEnabled; }
    /**
     * Unlike the other map getters, this returns the stored map itself, so a caller's changes
     * alter the client state.
     */
    public static Map<String, PermissionManagerSavedData.ProgressionProfile> getDifficultyProfiles() { return difficultyProfiles; }
    /**
     * The name is upper-cased before lookup, so only upper-case keys can match; a missing name
     * falls back to the "GLOBAL" entry, which is null if that is absent, and a null name throws.
     */
    public static PermissionManagerSavedData.ProgressionProfile getProgressionProfile(String name) { return difficultyProfiles.getOrDefault(name.toUpperCase(), difficultyProfiles.get("GLOBAL")); }
}
