/*
 * Keeps the server-wide permission state as one saved-data record: exclusive mod owners, free and
 * restricted mod sets, named mod groups, descriptions, slot costs, feature switches, difficulty
 * progression profiles and per-player profiles keyed by UUID. Each mutator changes the in-memory
 * collections and then calls setDirty, so the game writes the record on its next save. save turns
 * each collection into its own NBT tag. load reverses this on top of a fresh default instance, so
 * anything missing from the tag keeps the constructor's default. Callers reach the shared instance
 * through get, which always resolves it from the overworld's data storage.
 */
package com.dorlavia.permissionmanager.data;

import com.dorlavia.permissionmanager.config.PermissionManagerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PermissionManagerSavedData extends SavedData {
    /**
     * Storage entry name used by get; renaming it makes existing worlds start from a fresh default
     * record, because the old entry is no longer found.
     */
    public static final String DATA_NAME = "permissionmanager_data";
    /**
     * Tag keys shared by save and load; load looks entries up by these exact strings, so renaming
     * one stops older saves from restoring that part.
     */
    private static final String EXCLUSIVE_OWNERS_TAG = "ExclusiveOwners", FREE_MODS_TAG = "FreeMods", GLOBAL_MAX_SLOTS_TAG  = "GlobalMaxSlots";
    private static final String GROUPS_TAG = "Groups", MOD_DESCRIPTIONS_TAG = "ModDescriptions", SLOT_COSTS_TAG =  "SlotCosts", RESTRICTED_MODS_TAG = "RestrictedMods";
    private static final String EXCLUSIVE_MODE_TAG = "ExclusiveModeEnabled", INTERACTION_SHIELD_TAG = "InteractionShieldEnabled", ALLOW_REBIND_TAG = "AllowRebindEnabled";

    /**
     * Maps a mod id to its owner's UUID; a mod has at most one owner, since setExclusiveOwner
     * replaces any earlier entry.
     */
    private Map<String, UUID> exclusiveOwners = new HashMap<>();
    private Set<String> freeMods = new HashSet<>(), restrictedMods = new HashSet<>();
    /**
     * A LinkedHashMap keeps groups in insertion order, and getGroupNames and getGroupsMap expose
     * that order; calling setGroup again for an existing name keeps its original position.
     */
    private Map<String, Set<String>> groups = new LinkedHashMap<>();
    private Map<String, String> modDescriptions = new HashMap<>();
    /**
     * Only ids given an explicit cost are stored; getSlotCost treats every other id as costing 1.
     */
    private Map<String, Integer> slotCosts = new HashMap<>();
    private int globalMaxSlots = 0;
    private boolean exclusiveModeEnabled = false;
    private boolean interactionShieldEnabled = false;
    /**
     * Rebinding is the one switch that starts enabled, and load keeps it true when the tag lacks
     * its key.
     */
    private boolean allowRebindEnabled = true;

    private boolean progressionEnabled = false;
    private int monsterLimit = -1, animalLimit = -1, petLimit = -1, checkRadius = -1;

    public enum BonusSource { 
        HEALTH, ARMOR, DAMAGE, FIXED; 
        /**
         * The name is upper-cased before matching, so "armor" gives ARMOR; an unknown name, or a
         * null string whose toUpperCase throws, falls back to HEALTH.
         */
        public static BonusSource fromString(String s) { 
            try { return BonusSource.valueOf(s.toUpperCase()); } catch (Exception e) { return HEALTH; } 
        }
    }

    public static class ProgressionRule {
        public BonusSource source = BonusSource.HEALTH; 
        public double multiplier = 0;
        public ProgressionRule() {} 
        public ProgressionRule(BonusSource s, double m) { source = s; multiplier = m; }

        public CompoundTag save() {
            CompoundTag nbt = new CompoundTag();
            nbt.putString("Source", source.name()); 
            // The multiplier is narrowed to float, so a double such as 0.1 comes back from load as
            // about 0.10000000149.
            nbt.putFloat("Multiplier", (float) multiplier);
            return nbt;
        }

        public static ProgressionRule load(CompoundTag nbt) {
            // An unreadable Source falls back to HEALTH through fromString.
            return new ProgressionRule(BonusSource.fromString(nbt.getString("Source")), nbt.getFloat("Multiplier"));
        }
    }

    public static class ProgressionProfile {
        public Map<String, ProgressionRule> rules = new HashMap<>();
        public int monsterLimit = -1, animalLimit = -1, petLimit = -1, checkRadius = -1;
        /**
         * Seeds health, armor and damage rules with a zero multiplier, so a new profile always
         * starts with these three keys.
         */
        public ProgressionProfile() {
            rules.put("health", new ProgressionRule(BonusSource.HEALTH, 0));
            rules.put("armor", new ProgressionRule(BonusSource.ARMOR, 0));
            rules.put("damage", new ProgressionRule(BonusSource.DAMAGE, 0));
        }

        public CompoundTag save() {
            CompoundTag nbt = new CompoundTag(); CompoundTag rulesTag = new CompoundTag();
            rules.forEach((k, v) -> rulesTag.put(k, v.save())); nbt.put("Rules", rulesTag);
            nbt.putInt("MonsterLimit", monsterLimit); 
            nbt.putInt("AnimalLimit", animalLimit); 
            nbt.putInt("PetLimit", petLimit); 
            nbt.putInt("CheckRadius", checkRadius);
            return nbt;
        }
        
        public static ProgressionProfile load(CompoundTag nbt) {
            // Starts from the seeded profile, so saved rules overwrite by key: a key absent from
            // the tag keeps its zero default, and any other saved key is added alongside.
            ProgressionProfile profile = new ProgressionProfile();
            if (nbt.contains("Rules")) {
                CompoundTag rulesTag = nbt.getCompound("Rules");
                for (String k : rulesTag.getAllKeys()) profile.rules.put(k, ProgressionRule.load(rulesTag.getCompound(k)));
            }
            profile.monsterLimit = nbt.getInt("MonsterLimit"); 
            profile.animalLimit = nbt.getInt("AnimalLimit");
            profile.petLimit = nbt.getInt("PetLimit"); 
            profile.checkRadius = nbt.getInt("CheckRadius");
            return profile;
        }
    }

    private Map<String, ProgressionProfile> difficultyProfiles = new HashMap<>();
    private boolean playerControlRulesEnabled = false;

    public enum InteractionRule {
        CRAFT_ONLY, CRAFT_AND_USE;
        /**
         * Unlike BonusSource, the name must match a constant exactly, so "craft_only" is not
         * recognised and yields CRAFT_AND_USE, as does any other unknown value.
         */
        public static InteractionRule fromString(String s) { try { return valueOf(s); } catch (Exception e) { return CRAFT_AND_USE; } }
    }

    /**
     * Rule in effect until setGlobalInteractionRule or a loaded tag replaces it.
     */
    private InteractionRule globalInteractionRule = InteractionRule.CRAFT_AND_USE;

    /**
     * Per-player record. maxSlots starts at -1, assignedDifficulty at "GLOBAL", and customSettings
     * stays null unless a personal progression profile is stored.
     */
    public static class PlayerProfile {
        public String name; 
        public Set<String> allowedMods = new HashSet<>(), selectedGroups = new HashSet<>(); 
        public Map<String, InteractionRule> playerRules = new HashMap<>();
        public boolean choicesLocked = false; 
        public int maxSlots = -1; 
        public String assignedDifficulty = "GLOBAL"; 
        public ProgressionProfile customSettings = null;

        public PlayerProfile(String name) { this.name = name; }
        public PlayerProfile(CompoundTag nbt) {
            this.name = nbt.getString("Name");
            // Type 8 asks for string elements; a list stored with any other element type reads as
            // empty.
            ListTag am = nbt.getList("AllowedMods", 8); for (int i = 0; i < am.size(); i++) allowedMods.add(am.getString(i));
            ListTag sg = nbt.getList("SelectedGroups", 8); for (int i = 0; i < sg.size(); i++) selectedGroups.add(sg.getString(i));
            this.choicesLocked = nbt.getBoolean("ChoicesLocked"); 
            // Tags without these keys fall back to -1 and "GLOBAL", the same values a new profile
            // gets.
            this.maxSlots = nbt.contains("MaxSlots") ? nbt.getInt("MaxSlots") : -1;
            this.assignedDifficulty = nbt.contains("AssignedDifficulty") ? nbt.getString("AssignedDifficulty") : "GLOBAL";
            if (nbt.contains("CustomSettings")) this.customSettings = ProgressionProfile.load(nbt.getCompound("CustomSettings"));
            if (nbt.contains("PlayerRules")) { 
                CompoundTag rules = nbt.getCompound("PlayerRules"); 
                // Each rule string goes through InteractionRule.fromString, so an unknown value
                // becomes CRAFT_AND_USE.
                for (String k : rules.getAllKeys()) playerRules.put(k, InteractionRule.fromString(rules.getString(k))); 
            }
        }
        public CompoundTag save() {
            CompoundTag nbt = new CompoundTag(); 
            nbt.putString("Name", name);
            ListTag am = new ListTag(); allowedMods.forEach(m -> am.add(StringTag.valueOf(m))); nbt.put("AllowedMods", am);
            ListTag sg = new ListTag(); selectedGroups.forEach(g -> sg.add(StringTag.valueOf(g))); nbt.put("SelectedGroups", sg);
            nbt.putBoolean("ChoicesLocked", choicesLocked); 
            nbt.putInt("MaxSlots", maxSlots); 
            nbt.putString("AssignedDifficulty", assignedDifficulty);
            // CustomSettings is only written when set, so a profile without it loads back with
            // null.
            if (customSettings != null) nbt.put("CustomSettings", customSettings.save());
            // PlayerRules is always written, even when empty.
            CompoundTag rules = new CompoundTag(); playerRules.forEach((m, r) -> rules.putString(m, r.name())); nbt.put("PlayerRules", rules);
            return nbt;
        }
    }

    private Map<UUID, PlayerProfile> playerProfiles = new HashMap<>();

    public PermissionManagerSavedData() { 
        // Free mods are seeded from the config here; load replaces them whenever the saved tag
        // carries a free-mod list.
        freeMods.addAll(PermissionManagerConfig.FREE_MODS.get()); 
        globalMaxSlots = 0; 
        exclusiveModeEnabled = false; 
        interactionShieldEnabled = false; 
        allowRebindEnabled = true; 
        progressionEnabled = false;
        // The four standard difficulty profiles; getProgressionProfile falls back to "GLOBAL", so
        // that entry must exist.
        difficultyProfiles.put("GLOBAL", new ProgressionProfile());
        difficultyProfiles.put("EASY", new ProgressionProfile());
        difficultyProfiles.put("MEDIUM", new ProgressionProfile());
        difficultyProfiles.put("HARD", new ProgressionProfile());
    }

    public void updatePlayerProfile(UUID uuid, String name, Set<String> allowed, Set<String> groups, boolean locked, int maxSlots, Map<String, InteractionRule> rules) {
        // Keeps the player's current difficulty; a player with no profile yet gets "GLOBAL".
        String currentDiff = getPlayerProfile(uuid).map(p -> p.assignedDifficulty).orElse("GLOBAL");
        updatePlayerProfile(uuid, name, allowed, groups, locked, maxSlots, rules, currentDiff);
    }

    public void updatePlayerProfile(UUID uuid, String name, Set<String> allowed, Set<String> groups, boolean locked, int maxSlots, Map<String, InteractionRule> rules, String difficulty) {
        // Creates the profile on first use, then overwrites every field except customSettings,
        // which survives each update. The incoming sets and map are copied, so the caller's later
        // changes do not reach the stored profile.
        PlayerProfile profile = playerProfiles.computeIfAbsent(uuid, k -> new PlayerProfile(name));
        profile.name = name; 
        profile.allowedMods = new HashSet<>(allowed); 
        profile.selectedGroups = new HashSet<>(groups); 
        profile.choicesLocked = locked; 
        profile.maxSlots = maxSlots;
        profile.playerRules = new HashMap<>(rules); 
        profile.assignedDifficulty = difficulty; 
        this.setDirty();
    }

    /**
     * Empty for unknown players. The returned profile is the stored object, so editing it directly
     * does not call setDirty.
     */
    public Optional<PlayerProfile> getPlayerProfile(UUID uuid) { return Optional.ofNullable(playerProfiles.get(uuid)); }
    public boolean isExclusive(String modid) { return exclusiveOwners.containsKey(modid); }
    public Optional<UUID> getExclusiveOwner(String modid) { return Optional.ofNullable(exclusiveOwners.get(modid)); }
    public void setExclusiveOwner(String modid, UUID playerUUID) { exclusiveOwners.put(modid, playerUUID); this.setDirty(); }
    public void removeExclusive(String modid) { exclusiveOwners.remove(modid); this.setDirty(); }
    public boolean isFreeMod(String modid) { return freeMods.contains(modid); }
    /**
     * Returns a copy, so changes to it are not stored.
     */
    public Set<String> getFreeMods() { return new HashSet<>(freeMods); }
    public void addFreeMod(String modid) { freeMods.add(modid); this.setDirty(); }
    public void removeFreeMod(String modid) { freeMods.remove(modid); this.setDirty(); }
    public boolean isRestricted(String modid) { return restrictedMods.contains(modid); }
    public Set<String> getRestrictedMods() { return new HashSet<>(restrictedMods); }
    public void addRestrictedMod(String modid) { restrictedMods.add(modid); this.setDirty(); }
    public void removeRestrictedMod(String modid) { restrictedMods.remove(modid); this.setDirty(); }
    /**
     * Null or blank names are ignored without marking dirty. The mod ids are copied into a
     * LinkedHashSet that keeps the caller's iteration order.
     */
    public void setGroup(String groupName, Set<String> modids) { if (groupName != null && !groupName.isBlank()) { groups.put(groupName, new LinkedHashSet<>(modids)); this.setDirty(); } }

    public void removeGroup(String groupName) { groups.remove(groupName); this.setDirty(); }
    /**
     * Only the outer map is copied; the member sets are the stored ones.
     */
    public Map<String, Set<String>> getGroupsMap() { return new LinkedHashMap<>(groups); }
    public List<String> getGroupNames() { return new ArrayList<>(groups.keySet()); }
    public void setModDescription(String modid, String description) { modDescriptions.put(modid, description); this.setDirty(); }
    /**
     * Negative costs are clamped, so setSlotCost("x", -3) stores 0. A cost of 0 is kept as given
     * and is not replaced by the default of 1.
     */
    public void setSlotCost(String id, int cost) { slotCosts.put(id, Math.max(0, cost)); this.setDirty(); }
    public int getSlotCost(String id) { return slotCosts.getOrDefault(id, 1); }
    public Map<String, Integer> getSlotCostsMap() { return new HashMap<>(slotCosts); }
    public Map<String, String> getModDescriptionsMap() { return new HashMap<>(modDescriptions); }
    public int getGlobalMaxSlots() { return globalMaxSlots; }
    public void setGlobalMaxSlots(int maxSlots) { this.globalMaxSlots = Math.max(0, maxSlots); this.setDirty(); }
    public boolean isExclusiveModeEnabled() { return exclusiveModeEnabled; }
    public void setExclusiveModeEnabled(boolean enabled) { this.exclusiveModeEnabled = enabled; this.setDirty(); }
    public boolean isInteractionShieldEnabled() { return interactionShieldEnabled; }
    public void setInteractionShieldEnabled(boolean enabled) { this.interactionShieldEnabled = enabled; this.setDirty(); }
    public boolean isAllowRebindEnabled() { return allowRebindEnabled; }
    public void setAllowRebindEnabled(boolean enabled) { this.allowRebindEnabled = enabled; this.setDirty(); }
    public boolean isPlayerControlRulesEnabled() { return playerControlRulesEnabled; }
    public void setPlayerControlRulesEnabled(boolean enabled) { this.playerControlRulesEnabled = enabled; this.setDirty(); }
    public InteractionRule getGlobalInteractionRule() { return globalInteractionRule; }
    public void setGlobalInteractionRule(InteractionRule rule) { this.globalInteractionRule = rule; this.setDirty(); }
    public void setProgressionEnabled(boolean enabled) { this.progressionEnabled = enabled; this.setDirty(); }
    public boolean isProgressionEnabled() { return progressionEnabled; }
    /**
     * Names are upper-cased on both set and get, so "easy" and "EASY" address the same profile.
     */
    public void setProgressionProfile(String profileName, ProgressionProfile profile) { difficultyProfiles.put(profileName.toUpperCase(), profile); this.setDirty(); }
    /**
     * An unknown name such as "insane" returns the GLOBAL profile rather than null.
     */
    public ProgressionProfile getProgressionProfile(String name) { return difficultyProfiles.getOrDefault(name.toUpperCase(), difficultyProfiles.get("GLOBAL")); }
    /**
     * Copies the map only; the profile objects are shared with this record.
     */
    public Map<String, ProgressionProfile> getDifficultyProfiles() { return new HashMap<>(difficultyProfiles); }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        // Each owner is written with putUUID under its mod id, and load reads it back with
        // getUUID.
        CompoundTag exclusiveTag = new CompoundTag(); exclusiveOwners.forEach(exclusiveTag::putUUID); nbt.put(EXCLUSIVE_OWNERS_TAG, exclusiveTag);
        ListTag freeModsList = new ListTag(); for (String modid : freeMods) freeModsList.add(StringTag.valueOf(modid)); nbt.put(FREE_MODS_TAG, freeModsList);
        // Each group becomes a list of mod-id strings stored under the group's name.
        CompoundTag groupsTag = new CompoundTag(); for (Map.Entry<String, Set<String>> g : groups.entrySet()) { ListTag list = new ListTag(); for (String m : g.getValue()) list.add(StringTag.valueOf(m)); groupsTag.put(g.getKey(), list); } nbt.put(GROUPS_TAG, groupsTag);
        CompoundTag descTag = new CompoundTag(); modDescriptions.forEach(descTag::putString); nbt.put(MOD_DESCRIPTIONS_TAG, descTag);
        CompoundTag costTag = new CompoundTag(); for (Map.Entry<String, Integer> entry : slotCosts.entrySet()) costTag.putInt(entry.getKey(), entry.getValue()); nbt.put(SLOT_COSTS_TAG, costTag);
        ListTag restrictedList = new ListTag(); for (String modid : restrictedMods) restrictedList.add(StringTag.valueOf(modid)); nbt.put(RESTRICTED_MODS_TAG, restrictedList);
        nbt.putInt(GLOBAL_MAX_SLOTS_TAG, globalMaxSlots); nbt.putBoolean(EXCLUSIVE_MODE_TAG, exclusiveModeEnabled); nbt.putBoolean(INTERACTION_SHIELD_TAG, interactionShieldEnabled); nbt.putBoolean(ALLOW_REBIND_TAG, allowRebindEnabled);
        nbt.putBoolean("PlayerControlRulesEnabled", playerControlRulesEnabled); nbt.putString("GlobalInteractionRule", globalInteractionRule.name());
        nbt.putBoolean("ProgressionEnabled", progressionEnabled); 
        CompoundTag profilesTag = new CompoundTag(); difficultyProfiles.forEach((k, v) -> profilesTag.put(k, v.save())); nbt.put("DifficultyProfiles", profilesTag);
        // Players are keyed by the UUID's string form, which load parses back with
        // UUID.fromString.
        CompoundTag playerProfilesTag = new CompoundTag(); playerProfiles.forEach((u, p) -> playerProfilesTag.put(u.toString(), p.save())); nbt.put("PlayerProfiles", playerProfilesTag);
        return nbt;
    }

    public static PermissionManagerSavedData load(CompoundTag nbt, HolderLookup.Provider provider) {
        // Starts from constructor defaults, so any tag missing below leaves that default in place.
        PermissionManagerSavedData data = new PermissionManagerSavedData();
        if (nbt.contains(EXCLUSIVE_OWNERS_TAG)) { CompoundTag tag = nbt.getCompound(EXCLUSIVE_OWNERS_TAG); for (String k : tag.getAllKeys()) data.exclusiveOwners.put(k, tag.getUUID(k)); }
        // Type 9 requires a list. When the list is present, the config seed is cleared first, so
        // the saved list replaces it even when empty; when it is absent, the config seed stays.
        if (nbt.contains(FREE_MODS_TAG, 9)) { ListTag list = nbt.getList(FREE_MODS_TAG, 8); data.freeMods.clear(); for (int i = 0; i < list.size(); i++) data.freeMods.add(list.getString(i)); }
        if (nbt.contains(GROUPS_TAG)) { CompoundTag tag = nbt.getCompound(GROUPS_TAG); for (String gn : tag.getAllKeys()) { ListTag ml = tag.getList(gn, 8); Set<String> set = new LinkedHashSet<>(); for (int i = 0; i < ml.size(); i++) set.add(ml.getString(i)); data.groups.put(gn, set); } }
        if (nbt.contains(MOD_DESCRIPTIONS_TAG)) { CompoundTag tag = nbt.getCompound(MOD_DESCRIPTIONS_TAG); for (String k : tag.getAllKeys()) data.modDescriptions.put(k, tag.getString(k)); }
        if (nbt.contains(SLOT_COSTS_TAG)) { CompoundTag tag = nbt.getCompound(SLOT_COSTS_TAG); for (String k : tag.getAllKeys()) data.slotCosts.put(k, tag.getInt(k)); }
        // No clear is needed here, because the constructor leaves restrictedMods empty.
        if (nbt.contains(RESTRICTED_MODS_TAG, 9)) { ListTag list = nbt.getList(RESTRICTED_MODS_TAG, 8); for (int i = 0; i < list.size(); i++) data.restrictedMods.add(list.getString(i)); }
        if (nbt.contains(GLOBAL_MAX_SLOTS_TAG)) data.globalMaxSlots = nbt.getInt(GLOBAL_MAX_SLOTS_TAG);
        if (nbt.contains(EXCLUSIVE_MODE_TAG)) data.exclusiveModeEnabled = nbt.getBoolean(EXCLUSIVE_MODE_TAG);
        if (nbt.contains(INTERACTION_SHIELD_TAG)) data.interactionShieldEnabled = nbt.getBoolean(INTERACTION_SHIELD_TAG);
        if (nbt.contains(ALLOW_REBIND_TAG)) data.allowRebindEnabled = nbt.getBoolean(ALLOW_REBIND_TAG);
        if (nbt.contains("PlayerControlRulesEnabled")) data.playerControlRulesEnabled = nbt.getBoolean("PlayerControlRulesEnabled");
        if (nbt.contains("GlobalInteractionRule")) data.globalInteractionRule = InteractionRule.fromString(nbt.getString("GlobalInteractionRule"));
        // Read without a presence check; getBoolean yields false for a missing key, which matches
        // the default.
        data.progressionEnabled = nbt.getBoolean("ProgressionEnabled");

        if (nbt.contains("DifficultyProfiles")) {
            CompoundTag profilesTag = nbt.getCompound("DifficultyProfiles");
            // Keys are taken as stored; save writes the map's keys, which setProgressionProfile
            // has already upper-cased.
            for (String k : profilesTag.getAllKeys()) data.difficultyProfiles.put(k, ProgressionProfile.load(profilesTag.getCompound(k)));
        }

        // Re-adds any standard profile the tag lacked, so the GLOBAL fallback in
        // getProgressionProfile always has a target.
        if (!data.difficultyProfiles.containsKey("GLOBAL")) data.difficultyProfiles.put("GLOBAL", new ProgressionProfile());
        if (!data.difficultyProfiles.containsKey("EASY")) data.difficultyProfiles.put("EASY", new ProgressionProfile());
        if (!data.difficultyProfiles.containsKey("MEDIUM")) data.difficultyProfiles.put("MEDIUM", new ProgressionProfile());
        if (!data.difficultyProfiles.containsKey("HARD")) data.difficultyProfiles.put("HARD", new ProgressionProfile());

        if (nbt.contains("PlayerProfiles")) {
            CompoundTag profiles = nbt.getCompound("PlayerProfiles");
            for (String uStr : profiles.getAllKeys()) {
                // A key that is not a valid UUID, or a profile that throws while reading, is
                // skipped silently, and the remaining players still load.
                try { data.playerProfiles.put(UUID.fromString(uStr), new PlayerProfile(profiles.getCompound(uStr))); } catch (Exception ignored) {}
            }
        }
        return data;
    }

    /**
     * Pairs the no-argument constructor, used when no stored entry exists, with load, used for an
     * existing one; no data-fix type is given.
     */
    public static final SavedData.Factory<PermissionManagerSavedData> FACTORY = new SavedData.Factory<>(PermissionManagerSavedData::new, PermissionManagerSavedData::load, null);
    /**
     * Always goes through the overworld, whatever level is passed, so every dimension shares one
     * instance; the first call loads it or creates it.
     */
    public static PermissionManagerSavedData get(ServerLevel level) { return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME); }
    /**
     * Copies the map only; the PlayerProfile objects are the stored ones.
     */
    public Map<UUID, PlayerProfile> getAllPlayerProfiles() { return new HashMap<>(playerProfiles); }
    public Map<String, UUID> getExclusiveOwnersMap() { return new HashMap<>(exclusiveOwners); }
}
