/*
 * Contract for the per-player record behind the permission capability. It covers which mod ids a
 * player has allowed and which of those are locked, a lock on all choices, and a slot limit shared
 * by mods and selected groups. It also holds peak stats, per-mod interaction rules and an NBT
 * round trip used to save it. PermissionData is the implementation shown.
 */
package com.dorlavia.permissionmanager.capability;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

public interface IPermissionData {
    Set<String> getAllowedMods();

    boolean isModAllowed(String modid);

    void addAllowedMod(String modid, boolean locked);

    /**
     * Returns whether the mod was removed; forceRemoveAllowedMod below skips the lock check and
     * also drops the lock.
     */
    boolean removeAllowedMod(String modid);

    void forceRemoveAllowedMod(String modid);

    boolean isModLocked(String modid);

    boolean isChoicesLocked();

    void setChoicesLocked(boolean locked);

    void lockChoices();

    void resetAllChoices();

    int getMaxSlots();

    void setMaxSlots(int maxSlots);

    int getUsedSlots();

    int getAvailableSlots();

    // ── Grupos selecionados ──────────────────────────
    Set<String> getSelectedGroups();

    void addSelectedGroup(String groupName);

    void forceAddSelectedGroup(String groupName);

    void removeSelectedGroup(String groupName);

    void forceRemoveSelectedGroup(String groupName);

    // ── Peak Stats ───────────────────────────────────
    double getPeakHealth();

    void setPeakHealth(double val);

    double getPeakArmor();

    void setPeakArmor(double val);

    double getPeakDamage();

    void setPeakDamage(double val);

    // ── Interações Específicas ───────────────────────
    Map<String, PermissionManagerSavedData.InteractionRule> getPlayerRules();

    void setPlayerRule(String modid, PermissionManagerSavedData.InteractionRule rule);

    void removePlayerRule(String modid);
    // ── NBT ──────────────────────────────────────────
    CompoundTag serializeNBT();

    void deserializeNBT(CompoundTag nbt);
}
