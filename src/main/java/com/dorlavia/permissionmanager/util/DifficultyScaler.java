/*
 * Strengthens hostile mobs according to the progression profile of the nearest player within 128
 * blocks. Bonuses to health, attack damage and armor are added as transient attribute modifiers.
 * apply chooses the profile, and applyBonus turns each rule into one flat additive modifier, based
 * either on the mob's base value or on peak stats from the player's capability. Afterwards health
 * is refilled to the raised maximum, unless the mob looks like a boss still in its spawn phase.
 */
package com.dorlavia.permissionmanager.util;

import com.dorlavia.permissionmanager.capability.IPermissionData;
import com.dorlavia.permissionmanager.capability.PermissionCapabilityProvider;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * Scales mob bonuses based on admin-defined rules.
 * Bonuses are applied as NeoForge transient modifiers to avoid persistence.
 */
public class DifficultyScaler {
    /**
     * Each attribute has its own fixed modifier id, so applying again replaces the earlier bonus
     * instead of stacking a second one.
     */
    private static final ResourceLocation HP_MOD = ResourceLocation.fromNamespaceAndPath("permissionmanager", "progression_hp");
    private static final ResourceLocation DMG_MOD = ResourceLocation.fromNamespaceAndPath("permissionmanager", "progression_dmg");
    private static final ResourceLocation ARMOR_MOD = ResourceLocation.fromNamespaceAndPath("permissionmanager", "progression_armor");

    public static void apply(LivingEntity entity, PermissionManagerSavedData data) {
        if (!data.isProgressionEnabled()) return;

        // Only scale actual hostile mobs
        boolean isHostile = entity instanceof Enemy;
        // A Mob that is not an Enemy can still count as hostile by EntityLimitManager's rule, for
        // example a mob that is neither Animal nor WaterAnimal but has an attack damage attribute.
        if (!isHostile && entity instanceof Mob mob) {
            // Even if not a vanilla Enemy, it might be a "hostile" mob by our logic
            isHostile = EntityLimitManager.isHostile(mob);
        }
        if (!isHostile) return;

        // 1. Find nearest player within 128 blocks to determine difficulty level
        Player nearest = entity.level().getNearestPlayer(entity, 128.0);
        if (nearest == null) return;

        IPermissionData cap = nearest.getCapability(PermissionCapabilityProvider.PERMISSION_DATA, null);
        if (cap == null) return;

        // 2. Determine Profile
        Optional<PermissionManagerSavedData.PlayerProfile> playerProfileOpt = data.getPlayerProfile(nearest.getUUID());
        PermissionManagerSavedData.ProgressionProfile profile;
        
        // A player with no stored profile falls back to GLOBAL. CUSTOM uses the player's own
        // settings only when they exist; otherwise "CUSTOM" is looked up by name like any other
        // difficulty.
        if (playerProfileOpt.isPresent()) {
            PermissionManagerSavedData.PlayerProfile pp = playerProfileOpt.get();
            if (pp.assignedDifficulty.equals("CUSTOM") && pp.customSettings != null) {
                profile = pp.customSettings;
            } else {
                profile = data.getProgressionProfile(pp.assignedDifficulty);
            }
        } else {
            profile = data.getProgressionProfile("GLOBAL");
        }

        Map<String, PermissionManagerSavedData.ProgressionRule> rules = profile.rules;

        // 3. Apply transient modifiers
        applyBonus(entity, Attributes.MAX_HEALTH, HP_MOD, rules.get("health"), cap);
        applyBonus(entity, Attributes.ATTACK_DAMAGE, DMG_MOD, rules.get("damage"), cap);
        applyBonus(entity, Attributes.ARMOR, ARMOR_MOD, rules.get("armor"), cap);

        // 4. Refill health to the new maximum
        if (rules.get("health") != null && rules.get("health").multiplier > 0) {
            // The refill depends on the health rule's multiplier, not on whether applyBonus
            // actually added a modifier; because modifiers were applied first, getMaxHealth
            // already includes the bonus.
            boolean isSpawningBoss = false;
            String typeId = entity.getType().getDescriptionId().toLowerCase();
            String className = entity.getClass().getSimpleName().toLowerCase();
            
            // Boss-like mobs are recognised by substrings of the type's description id or class
            // name. For them, a positive getInvulnerableTicks found by reflection skips the
            // refill, and if that method does not exist, a health of 1 or less skips it instead.
            if (typeId.contains("wither") || typeId.contains("dragon") || className.contains("boss") || className.contains("wither")) {
                // Check for invulnerability (Wither spawn animation)
                try {
                    java.lang.reflect.Method m = entity.getClass().getMethod("getInvulnerableTicks");
                    // Any other failure of the reflective call is ignored, leaving the flag false
                    // so the refill goes ahead.
                    if ((int) m.invoke(entity) > 0) isSpawningBoss = true;
                } catch (NoSuchMethodException e) {
                    // Fallback: If health is 1.0 and it's a boss-like mob, likely spawning
                    if (entity.getHealth() <= 1.0F) isSpawningBoss = true;
                } catch (Exception ignored) {}
            }

            if (!isSpawningBoss) {
                entity.setHealth(entity.getMaxHealth());
            }
        }
    }

    private static void applyBonus(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, PermissionManagerSavedData.ProgressionRule rule, IPermissionData cap) {
        // A missing rule or a non-positive multiplier adds nothing, and a mob without the
        // attribute is skipped.
        if (rule == null || rule.multiplier <= 0) return;

        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;

        double bonus;
        if (rule.source == PermissionManagerSavedData.BonusSource.FIXED) {
            // FIXED scales the mob's own base value: a base of 20 health with multiplier 0.5 adds
            // 10.
            bonus = inst.getBaseValue() * rule.multiplier;
        } else {
            // Scaling based on peak points earned by this player
            double sourceValue = switch (rule.source) {
                case HEALTH -> cap.getPeakHealth() - 20.0; // Base is 20 HP
                case ARMOR -> cap.getPeakArmor();
                case DAMAGE -> cap.getPeakDamage() - 1.0;  // Base is 1 Damage
                default -> 0.0;
            };

            // There is no bonus when the peak is at or below the player baseline or the source
            // matches no case; otherwise a peak health of 30 with multiplier 0.5 gives (30 - 20) *
            // 0.5 = 5.
            if (sourceValue <= 0) return;
            bonus = sourceValue * rule.multiplier;
        }

        if (bonus <= 0) return;

        // Transient modifiers are not saved with the entity.
        inst.addOrUpdateTransientModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_VALUE));
    }
}
