/*
 * Mutable per-player permission record stored as an attachment: sets of allowed mod ids, locked
 * mod ids and selected group names, a map of per-mod interaction rules, a choices lock, a slot
 * limit and three peak stats that only rise. Locking decides which removals go through, and the
 * slot count adds mods and groups together. serializeNBT and deserializeNBT round-trip the fields
 * under the tag keys below. Collection getters return copies, so callers change state only through
 * the mutators.
 */
package com.dorlavia.permissionmanager.capability;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public class PermissionData implements IPermissionData {

    private static final String ALLOWED_MODS_TAG   = "AllowedMods";
    private static final String LOCKED_MODS_TAG    = "LockedMods";
    private static final String CHOICES_LOCKED_TAG = "ChoicesLocked";
    private static final String MAX_SLOTS_TAG      = "MaxSlots";
    private static final String SELECTED_GROUPS_TAG= "SelectedGroups";
    private static final String PLAYER_RULES_TAG   = "PlayerRules";

    private Set<String> allowedMods    = new HashSet<>();
    /**
     * Mods that removeAllowedMod refuses to drop; filled per mod by addAllowedMod or wholesale by
     * locking choices.
     */
    private Set<String> lockedMods     = new HashSet<>();
    private Set<String> selectedGroups = new HashSet<>();
    private Map<String, PermissionManagerSavedData.InteractionRule> playerRules = new HashMap<>();
    private boolean choicesLocked      = false;
    /**
     * Starts at -1, and with that value getAvailableSlots reports 0 however many slots are used.
     */
    private int maxSlots               = -1;

    // ── Peak Stats ───────────────────────────────────
    private double peakHealth = 20.0;
    private double peakArmor  = 0.0;
    private double peakDamage = 1.0;

    @Override public double getPeakHealth() { return peakHealth; }
    /**
     * Peak setters keep the running maximum: with peakHealth 20, setPeakHealth(18) changes nothing
     * and setPeakHealth(26) stores 26.
     */
    @Override public void setPeakHealth(double val) { if (val > peakHealth) peakHealth = val; }
    @Override public double getPeakArmor() { return peakArmor; }
    @Override public void setPeakArmor(double val) { if (val > peakArmor) peakArmor = val; }
    @Override public double getPeakDamage() { return peakDamage; }
    @Override public void setPeakDamage(double val) { if (val > peakDamage) peakDamage = val; }

    // ── Interações Específicas ───────────────────────
    @Override
    public Map<String, PermissionManagerSavedData.InteractionRule> getPlayerRules() {
        return new HashMap<>(playerRules);
    }
    @Override
    public void setPlayerRule(String modid, PermissionManagerSavedData.InteractionRule rule) {
        playerRules.put(modid, rule);
    }
    @Override
    public void removePlayerRule(String modid) { playerRules.remove(modid); }

    @Override
    public Set<String> getAllowedMods() { return new HashSet<>(allowedMods); }

    @Override
    public boolean isModAllowed(String modid) { return allowedMods.contains(modid); }

    @Override
    public void addAllowedMod(String modid, boolean locked) {
        allowedMods.add(modid);
        if (locked) lockedMods.add(modid);
    }

    @Override
    public boolean removeAllowedMod(String modid) {
        // A locked mod stays allowed and false is returned; false also means the mod was not
        // allowed to begin with.
        if (lockedMods.contains(modid)) return false;
        return allowedMods.remove(modid);
    }

    @Override
    public void forceRemoveAllowedMod(String modid) {
        allowedMods.remove(modid);
        lockedMods.remove(modid);
    }

    @Override
    public boolean isModLocked(String modid) { return lockedMods.contains(modid); }

    @Override
    public boolean isChoicesLocked() { return choicesLocked; }

    @Override
    public void setChoicesLocked(boolean locked) {
        this.choicesLocked = locked;
        // Unlocking clears every lock, including ones set per mod through addAllowedMod(modid,
        // true).
        if (locked) lockedMods.addAll(allowedMods);
        else        lockedMods.clear();
    }

    @Override
    public void lockChoices() {
        this.choicesLocked = true;
        lockedMods.addAll(allowedMods);
    }

    @Override
    public void resetAllChoices() {
        // Max slots, peak stats and player rules survive a reset.
        allowedMods.clear();
        lockedMods.clear();
        selectedGroups.clear();
        choicesLocked = false;
    }

    @Override public int getMaxSlots() { return maxSlots; }
    @Override public void setMaxSlots(int maxSlots) { this.maxSlots = maxSlots; }
    /**
     * Mods and groups share one pool: 3 allowed mods plus 2 groups use 5 slots, so with maxSlots 8
     * getAvailableSlots returns 3. The Math.max floor keeps it at 0 when usage exceeds the limit.
     */
    @Override public int getUsedSlots() { return allowedMods.size() + selectedGroups.size(); }
    @Override public int getAvailableSlots() { return Math.max(0, maxSlots - getUsedSlots()); }

    @Override
    public Set<String> getSelectedGroups() { return new HashSet<>(selectedGroups); }

    @Override
    public void addSelectedGroup(String groupName) { selectedGroups.add(groupName); }

    @Override
    public void forceAddSelectedGroup(String groupName) { selectedGroups.add(groupName); }

    @Override
    public void removeSelectedGroup(String groupName) {
        // Ignored while choices are locked; forceRemoveSelectedGroup bypasses this.
        if (!choicesLocked) selectedGroups.remove(groupName);
    }

    @Override
    public void forceRemoveSelectedGroup(String groupName) { selectedGroups.remove(groupName); }

    // ── NBT ──────────────────────────────────────────

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        ListTag allowedList = new ListTag();
        for (String modid : allowedMods) allowedList.add(StringTag.valueOf(modid));
        tag.put(ALLOWED_MODS_TAG, allowedList);

        ListTag lockedList = new ListTag();
        for (String modid : lockedMods) lockedList.add(StringTag.valueOf(modid));
        tag.put(LOCKED_MODS_TAG, lockedList);

        ListTag groupsList = new ListTag();
        for (String g : selectedGroups) groupsList.add(StringTag.valueOf(g));
        tag.put(SELECTED_GROUPS_TAG, groupsList);

        tag.putBoolean(CHOICES_LOCKED_TAG, choicesLocked);
        tag.putInt(MAX_SLOTS_TAG, maxSlots);
        tag.putDouble("PeakHealth", peakHealth);
        tag.putDouble("PeakArmor", peakArmor);
        tag.putDouble("PeakDamage", peakDamage);

        CompoundTag rulesTag = new CompoundTag();
        // Each rule is written as the string from name(), keyed by mod id, and read back through
        // InteractionRule.fromString.
        playerRules.forEach((m, r) -> rulesTag.putString(m, r.name()));
        tag.put(PLAYER_RULES_TAG, rulesTag);

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // The three sets are emptied first, so loading replaces their contents rather than merging
        // into them.
        allowedMods.clear();
        lockedMods.clear();
        selectedGroups.clear();

        // 9 is the NBT list type and 8 the string type, so a key holding any other tag type is
        // skipped and its set stays empty.
        if (nbt.contains(ALLOWED_MODS_TAG, 9)) {
            ListTag list = nbt.getList(ALLOWED_MODS_TAG, 8);
            for (int i = 0; i < list.size(); i++) allowedMods.add(list.getString(i));
        }
        if (nbt.contains(LOCKED_MODS_TAG, 9)) {
            ListTag list = nbt.getList(LOCKED_MODS_TAG, 8);
            for (int i = 0; i < list.size(); i++) lockedMods.add(list.getString(i));
        }
        if (nbt.contains(SELECTED_GROUPS_TAG, 9)) {
            ListTag list = nbt.getList(SELECTED_GROUPS_TAG, 8);
            for (int i = 0; i < list.size(); i++) selectedGroups.add(list.getString(i));
        }
        // Missing keys read as false and 0, so a tag without MaxSlots yields maxSlots 0, not the
        // field's -1 default.
        choicesLocked = nbt.getBoolean(CHOICES_LOCKED_TAG);
        maxSlots      = nbt.getInt(MAX_SLOTS_TAG);
        
        // Peaks fall back to the same defaults as the field initialisers when their keys are
        // absent.
        peakHealth = nbt.contains("PeakHealth") ? nbt.getDouble("PeakHealth") : 20.0;
        peakArmor = nbt.contains("PeakArmor") ? nbt.getDouble("PeakArmor") : 0.0;
        peakDamage = nbt.contains("PeakDamage") ? nbt.getDouble("PeakDamage") : 1.0;

        if (nbt.contains(PLAYER_RULES_TAG)) {
            CompoundTag rules = nbt.getCompound(PLAYER_RULES_TAG);
            for (String m : rules.getAllKeys()) {
                playerRules.put(m, PermissionManagerSavedData.InteractionRule.fromString(rules.getString(m)));
            }
        }
    }
}
