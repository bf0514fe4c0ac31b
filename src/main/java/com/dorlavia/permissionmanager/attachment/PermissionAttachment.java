/*
 * Holds one player's permission state: allowed mod IDs, a subset of them locked against
 * withdrawal, selected group names, per-mod interaction rule overrides, a choices-locked flag and
 * a slot limit. CODEC writes the sets as string lists and the rules as name strings, then rebuilds
 * mutable collections on decode. Mods become locked one at a time when added with the locked flag,
 * or all at once through lockChoices or setChoicesLocked(true). Ordinary removal respects locks,
 * while the force variants bypass them. Getters hand out copies, so callers cannot change the
 * internal collections through them.
 */
package com.dorlavia.permissionmanager.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 玩家权限数据附件
 * 存储玩家选择的模组权限和组列表
 */
public class PermissionAttachment {

    /**
     * Codec 用于序列化和反序列化
     */
    public static final Codec<PermissionAttachment> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.STRING.listOf().fieldOf("AllowedMods").forGetter(a -> new ArrayList<>(a.allowedMods)),
            Codec.STRING.listOf().fieldOf("LockedMods").forGetter(a -> new ArrayList<>(a.lockedMods)),
            Codec.STRING.listOf().fieldOf("SelectedGroups").forGetter(a -> new ArrayList<>(a.selectedGroups)),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("PlayerRules").forGetter(a -> {
                // Enum rules are stored by name(), so a rule such as X is written as the string
                // "X" and read back through fromString.
                Map<String, String> rules = new HashMap<>();
                a.playerRules.forEach((k, v) -> rules.put(k, v.name()));
                return rules;
            }),
            Codec.BOOL.fieldOf("ChoicesLocked").forGetter(a -> a.choicesLocked),
            Codec.INT.fieldOf("MaxSlots").forGetter(a -> a.maxSlots)
        ).apply(instance, (allowed, locked, selected, rules, choices, max) -> {
            // Decoding reverses the getter: each stored name goes through fromString to become an
            // InteractionRule again.
            Map<String, PermissionManagerSavedData.InteractionRule> interactionRules = new HashMap<>();
            rules.forEach((k, v) -> interactionRules.put(k, PermissionManagerSavedData.InteractionRule.fromString(v)));
            // Decoded lists are wrapped in new HashSets so the rebuilt attachment stays mutable
            // and duplicate entries in saved data collapse.
            return new PermissionAttachment(new HashSet<>(allowed), new HashSet<>(locked), new HashSet<>(selected), interactionRules, choices, max);
        })
    );

    /**
     * 玩家可以交互的模组列表
     */
    private Set<String> allowedMods = new HashSet<>();

    /**
     * 被锁定的模组列表（无法撤回）
     */
    private Set<String> lockedMods = new HashSet<>();

    /**
     * 玩家已选择的组名列表
     */
    private Set<String> selectedGroups = new HashSet<>();

    /**
     * 这个玩家的特定规则覆盖
     */
    private Map<String, PermissionManagerSavedData.InteractionRule> playerRules = new HashMap<>();

    /**
     * 选择是否已被锁定
     */
    private boolean choicesLocked = false;

    /**
     * 最大槽位数量
     */
    private int maxSlots = 5;

    /**
     * Starts with empty sets and no rules, choices unlocked and five slots.
     */
    public PermissionAttachment() {
    }

    /**
     * Takes the given collections as its own without copying; within this class only the codec
     * calls it, always passing freshly built ones.
     */
    private PermissionAttachment(Set<String> allowedMods, Set<String> lockedMods, Set<String> selectedGroups,
                                 Map<String, PermissionManagerSavedData.InteractionRule> playerRules,
                                 boolean choicesLocked, int maxSlots) {
        this.allowedMods = allowedMods;
        this.lockedMods = lockedMods;
        this.selectedGroups = selectedGroups;
        this.playerRules = playerRules;
        this.choicesLocked = choicesLocked;
        this.maxSlots = maxSlots;
    }

    /**
     * 获取允许的模组列表
     * @return 模组 ID 集合
     */
    public Set<String> getAllowedMods() {
        // A copy, so adding to the result does not grant a mod.
        return new HashSet<>(allowedMods);
    }

    /**
     * 检查模组是否被允许
     * @param modid 模组 ID
     * @return true 如果模组被允许
     */
    public boolean isModAllowed(String modid) {
        return allowedMods.contains(modid);
    }

    /**
     * 添加允许的模组
     * @param modid 模组 ID
     * @param locked 是否锁定
     */
    public void addAllowedMod(String modid, boolean locked) {
        // No slot check happens here; a locked mod is always also in allowedMods.
        allowedMods.add(modid);
        if (locked) {
            lockedMods.add(modid);
        }
    }

    /**
     * 移除允许的模组（撤回选择）
     * @param modid 模组 ID
     * @return true 如果成功移除
     */
    public boolean removeAllowedMod(String modid) {
        // The lock check comes first, so a locked mod stays allowed; the result is false both for
        // locked mods and for mods never allowed.
        if (lockedMods.contains(modid)) {
            return false; // 锁定的模组不能移除
        }
        return allowedMods.remove(modid);
    }

    /**
     * 强制移除模组（忽略锁定）
     * @param modid 模组 ID
     */
    public void forceRemoveAllowedMod(String modid) {
        // Clears both sets so no stale lock remains for a mod that is no longer allowed.
        allowedMods.remove(modid);
        lockedMods.remove(modid);
    }

    /**
     * 检查模组是否被锁定（不可撤回）
     * @param modid 模组 ID
     * @return true 如果模组被锁定
     */
    public boolean isModLocked(String modid) {
        return lockedMods.contains(modid);
    }

    /**
     * 是否已锁定选择
     * @return true 如果选择已锁定
     */
    public boolean isChoicesLocked() {
        return choicesLocked;
    }

    /**
     * 设置选择锁定状态
     * @param locked 是否锁定
     */
    public void setChoicesLocked(boolean locked) {
        // Unlocking clears every lock, including those set one at a time through addAllowedMod
        // with locked true.
        this.choicesLocked = locked;
        if (locked) {
            // 锁定所有已选择的模组
            lockedMods.addAll(allowedMods);
        } else {
            lockedMods.clear();
        }
    }

    /**
     * 锁定选择及所有已选择的模组
     */
    public void lockChoices() {
        // Same effect as setChoicesLocked(true); mods added afterwards are not locked unless added
        // with the locked flag.
        this.choicesLocked = true;
        this.lockedMods.addAll(this.allowedMods);
    }

    /**
     * 重置所有选择
     * 清空所有已选模组和组，允许重新选择
     */
    public void resetAllChoices() {
        // Player rules and maxSlots survive a reset.
        this.allowedMods.clear();
        this.lockedMods.clear();
        this.selectedGroups.clear();
        this.choicesLocked = false;
    }

    /**
     * 获取最大槽位数量
     * @return 最大槽位数
     */
    public int getMaxSlots() {
        return maxSlots;
    }

    /**
     * 设置最大槽位数量
     * @param maxSlots 槽位数量
     */
    public void setMaxSlots(int maxSlots) {
        // Negative values clamp to zero, so -3 becomes 0.
        this.maxSlots = Math.max(0, maxSlots);
    }

    /**
     * 获取已使用的槽位数
     * @return 已使用槽位数
     */
    public int getUsedSlots() {
        // Each mod and each group takes one slot; with 3 mods and 1 group this returns 4, and it
        // is not compared with maxSlots here.
        return allowedMods.size() + selectedGroups.size();
    }

    // ==================== 组管理方法 ====================

    /**
     * 获取已选择的组列表
     * @return 组名集合
     */
    public Set<String> getSelectedGroups() {
        return new HashSet<>(selectedGroups);
    }

    /**
     * 添加选中的组
     * @param groupName 组名
     */
    public void addSelectedGroup(String groupName) {
        // Adds even while choices are locked, the same as forceAddSelectedGroup.
        this.selectedGroups.add(groupName);
    }

    /**
     * 强制添加选中的组
     * @param groupName 组名
     */
    public void forceAddSelectedGroup(String groupName) {
        this.selectedGroups.add(groupName);
    }

    /**
     * 移除选中的组（撤回选择）
     * @param groupName 组名
     */
    public void removeSelectedGroup(String groupName) {
        // While choices are locked this does nothing and reports nothing.
        if (!choicesLocked) {
            this.selectedGroups.remove(groupName);
        }
    }

    /**
     * 强制移除选中的组（忽略锁定）
     * @param groupName 组名
     */
    public void forceRemoveSelectedGroup(String groupName) {
        this.selectedGroups.remove(groupName);
    }

    // ==================== 玩家特定规则 ====================

    /**
     * 获取玩家特定规则
     * @return 规则映射
     */
    public Map<String, PermissionManagerSavedData.InteractionRule> getPlayerRules() {
        // Returns a copy, so changes to it must go through setPlayerRule or removePlayerRule.
        return new HashMap<>(playerRules);
    }

    /**
     * 设置玩家特定规则
     * @param modid 模组 ID
     * @param rule 交互规则
     */
    public void setPlayerRule(String modid, PermissionManagerSavedData.InteractionRule rule) {
        // Replaces any existing rule for the same mod ID.
        this.playerRules.put(modid, rule);
    }

    /**
     * 移除玩家特定规则
     * @param modid 模组 ID
     */
    public void removePlayerRule(String modid) {
        this.playerRules.remove(modid);
    }
}
