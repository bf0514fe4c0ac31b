/*
 * Checks the mod's gameplay hooks on the Host server: crafting and block use against restricted
 * mods, the peak attributes recorded for a player every twenty ticks, and the bonuses, spawn
 * limits and pet limit applied to mobs. The test items and blocks are registered under create,
 * mekanism and minecraft ids, so the namespace of the id is what ties an action to a mod. Each
 * test starts with alexWithRestricted, which leaves Admin as the operator that runs commands and
 * Alex as the client player, so every later client packet comes from Alex.
 */
package com.dorlavia.permissionmanager;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.network.AdminUpdateConfigPacket;
import com.dorlavia.permissionmanager.network.PlayerSetRulePacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GameplayTest extends HostTestBase {
    /**
     * Registered once when the class loads and shared by all tests; create and minecraft ids are
     * the ones restricted, mekanism never is.
     */
    private static final Item COGWHEEL = BuiltInRegistries.ITEM.register(ResourceLocation.parse("create:cogwheel"), new Item());
    private static final Item REACTOR = BuiltInRegistries.ITEM.register(ResourceLocation.parse("mekanism:reactor"), new Item());
    private static final Item TORCH = BuiltInRegistries.ITEM.register(ResourceLocation.parse("minecraft:torch"), new Item());
    private static final Block PRESS = BuiltInRegistries.BLOCK.register(ResourceLocation.parse("create:mechanical_press"), new Block());
    private static final EntityType<Monster> ZOMBIE = new EntityType<>("minecraft:zombie");
    /**
     * The wither is only used in the limit test, where it spawns past a full monster count.
     */
    private static final EntityType<Monster> WITHER = new EntityType<>("minecraft:wither");
    private static final EntityType<Animal> COW = new EntityType<>("minecraft:cow");
    private static final EntityType<TamableAnimal> WOLF = new EntityType<>("minecraft:wolf");
    /**
     * The press is placed here; the position at 9, 64, 9 used for block use elsewhere has nothing
     * set.
     */
    private static final BlockPos PRESS_POS = new BlockPos(1, 64, 1);

    /**
     * Set by alexWithRestricted so the tests can run commands as the operator after Alex has taken
     * over the client.
     */
    private ServerPlayer admin;

    /** The operator restricts mods through the admin packet, then runs commands; the client then plays as Alex. */
    private ServerPlayer alexWithRestricted(String... mods) {
        admin = Host.join("Admin", 4, true);
        // These admin packets are sent while Admin is the client player, before Alex joins and
        // takes the client over.
        for (String mod : mods) PacketDistributor.sendToServer(new AdminUpdateConfigPacket("RESTRICT_MOD_ADD", mod));
        return Host.join("Alex", 0, true);
    }

    private static boolean crafts(ServerPlayer player, Item item) {
        // A blocked craft leaves a stack of another size, so a count of exactly 4 means the craft
        // went through.
        return Host.craft(player, new ItemStack(item, 4)).getCount() == 4;
    }

    private static Monster monster(EntityType<Monster> type, double x) {
        // The mob is built with a null level and placed by x alone at y 64, z 3; tests spread mobs
        // along x to set their distance from the players.
        Monster mob = new Monster(type, null);
        mob.setPos(x, 64, 3);
        return mob;
    }

    @Test
    void craftingARestrictedModsItemIsEmptiedAndThePlayerTold() {
        ServerPlayer alex = alexWithRestricted("create");
        assertFalse(crafts(alex, COGWHEEL));
        assertEquals("Criação bloqueada: o mod create não está vinculado a você.", lastTold(alex));
    }

    @Test
    void chosenGroupedFreeUnrestrictedAndCoreModsMayBeCrafted() {
        // minecraft is restricted and then taken off the free list, yet the torch still crafts;
        // mekanism was never restricted, so the reactor crafts too.
        ServerPlayer alex = alexWithRestricted("create", "minecraft");
        Host.command(admin, "/permman config freeMod remove minecraft");
        assertTrue(crafts(alex, TORCH));
        assertTrue(crafts(alex, REACTOR));

        Host.command(admin, "/permman player give Alex create");
        assertTrue(crafts(alex, COGWHEEL));
        Host.command(admin, "/permman player revoke Alex create");
        assertFalse(crafts(alex, COGWHEEL));
        Host.command(admin, "/permman group create tech");
        Host.command(admin, "/permman group addMod tech create");
        Host.command(admin, "/permman player group give Alex tech");
        assertTrue(crafts(alex, COGWHEEL));
        // Taking create out of the group blocks the craft again even though Alex still holds the
        // group; making create free allows it for everyone.
        Host.command(admin, "/permman group removeMod tech create");
        assertFalse(crafts(alex, COGWHEEL));
        Host.command(admin, "/permman config freeMod add create");
        assertTrue(crafts(alex, COGWHEEL));
    }

    @Test
    void aPlayersGivenModAndGroupComeBackWithThemAfterARestart() {
        alexWithRestricted("create");
        Host.command(admin, "/permman group create tech");
        Host.command(admin, "/permman player give Alex create");
        Host.command(admin, "/permman player group give Alex tech");

        restart(world);
        // Alex rejoins after the restart and gets the given mod and group back, so the craft that
        // was allowed before is allowed again.
        ServerPlayer alex = Host.join("Alex", 0, true);
        assertEquals(Set.of("create"), cap(alex).getAllowedMods());
        assertEquals(Set.of("tech"), cap(alex).getSelectedGroups());
        assertTrue(crafts(alex, COGWHEEL));
    }

    @Test
    void theShieldCancelsUsingARestrictedModsBlock() {
        ServerPlayer alex = alexWithRestricted("create");
        ServerLevel level = alex.serverLevel();
        level.setBlockAndUpdate(PRESS_POS, PRESS.defaultBlockState());
        // useBlock returns false when the use is cancelled; an empty position, with no mod's
        // block, is not affected.
        assertFalse(Host.useBlock(alex, PRESS_POS));
        assertEquals("Acesso negado: o mod create não está vinculado a você.", lastTold(alex));
        assertTrue(Host.useBlock(alex, new BlockPos(9, 64, 9)));

        // With the shield off, the restricted block can be used again even though create is still
        // not allowed to Alex.
        Host.command(admin, "/permman config setInteractionShield false");
        assertTrue(Host.useBlock(alex, PRESS_POS));
    }

    @Test
    void withPlayerRulesOnACraftOnlyRuleLetsTheBlockBeUsed() {
        ServerPlayer alex = alexWithRestricted("create");
        alex.serverLevel().setBlockAndUpdate(PRESS_POS, PRESS.defaultBlockState());
        PacketDistributor.sendToServer(new PlayerSetRulePacket("create", PermissionManagerSavedData.InteractionRule.CRAFT_ONLY));
        // While player control rules are off, the rule packet is ignored and nothing is stored.
        assertTrue(cap(alex).getPlayerRules().isEmpty());

        // The switch is flipped straight on the saved data, as no command for it is used here; the
        // same packet then stores CRAFT_ONLY.
        PermissionManagerSavedData.get(alex.serverLevel()).setPlayerControlRulesEnabled(true);
        PacketDistributor.sendToServer(new PlayerSetRulePacket("create", PermissionManagerSavedData.InteractionRule.CRAFT_ONLY));
        assertTrue(Host.useBlock(alex, PRESS_POS));
        // CRAFT_ONLY lets Alex use the press but still blocks crafting from the mod.
        assertFalse(crafts(alex, COGWHEEL));
    }

    @Test
    void everyTwentyTicksThePeaksRise() {
        ServerPlayer alex = alexWithRestricted();
        alex.getAttribute(Attributes.MAX_HEALTH).setBaseValue(30);
        alex.getAttribute(Attributes.ARMOR).setBaseValue(5);
        alex.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4);
        // After 19 ticks the peak still shows 20, the player's starting maximum health; the 20th
        // tick records 30 along with armor 5 and damage 4.
        Host.tick(19);
        assertEquals(20.0, cap(alex).getPeakHealth());
        Host.tick(1);
        assertEquals(30.0, cap(alex).getPeakHealth());
        assertEquals(5.0, cap(alex).getPeakArmor());
        assertEquals(4.0, cap(alex).getPeakDamage());

        // Lowering maximum health to 10 leaves the peak at 30 after the next sample, so peaks only
        // rise.
        alex.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10);
        Host.tick(20);
        assertEquals(30.0, cap(alex).getPeakHealth());
    }

    @Test
    void hostileSpawnsGetBonusesFromTheNearestPlayersProfileAndPeaks() {
        ServerPlayer alex = alexWithRestricted();
        Host.command(admin, "/permman progression toggle true");
        Host.command(admin, "/permman progression rule GLOBAL health multiplier 0.5");
        Host.command(admin, "/permman progression rule GLOBAL damage source fixed");
        Host.command(admin, "/permman progression rule GLOBAL damage multiplier 1");
        // Admin is moved far away so Alex is the nearest player to the spawns and their profile
        // and peaks are the ones applied.
        admin.setPos(500, 64, 500);
        alex.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40);
        // Twenty ticks record Alex's peak health of 40 before any mob spawns.
        Host.tick(20);

        Monster zombie = monster(ZOMBIE, 2);
        assertTrue(Host.spawn(alex.serverLevel(), zombie, MobSpawnType.NATURAL));
        assertEquals(30.0f, zombie.getMaxHealth());
        // Current health equals the new maximum of 30, so the spawn sets health as well as the
        // attribute.
        assertEquals(30.0f, zombie.getHealth());
        assertEquals(4.0, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE));

        Host.command(admin, "/permman progression rule HARD health multiplier 1");
        // Alex is now assigned the HARD profile, so the next zombie uses HARD rules: health rises
        // to Alex's peak of 40 and damage comes out at 2.0 under that profile.
        Host.command(admin, "/permman player setDifficulty Alex HARD");
        Monster hardZombie = monster(ZOMBIE, 3);
        Host.spawn(alex.serverLevel(), hardZombie, MobSpawnType.NATURAL);
        assertEquals(40.0f, hardZombie.getMaxHealth());
        assertEquals(2.0, hardZombie.getAttributeValue(Attributes.ATTACK_DAMAGE));

        Animal cow = new Animal(COW, null);
        // The cow is not hostile, so it keeps its maximum health of 20 with no bonus.
        Host.spawn(alex.serverLevel(), cow, MobSpawnType.NATURAL);
        assertEquals(20.0f, cow.getMaxHealth());
    }

    @Test
    void limitedSpawnsStopAtTheProfilesLimitButBossesAndOtherSpawnTypesDoNot() {
        ServerPlayer alex = alexWithRestricted();
        Host.command(admin, "/permman progression toggle true");
        // The GLOBAL profile allows 2 monsters and 1 animal; the spawns below show which spawn
        // types count toward those limits.
        Host.command(admin, "/permman progression limit GLOBAL monsters 2");
        Host.command(admin, "/permman progression limit GLOBAL animals 1");
        ServerLevel level = alex.serverLevel();
        assertTrue(Host.spawn(level, monster(ZOMBIE, 1), MobSpawnType.NATURAL));
        // A patrol spawn counts like a natural one, so the third natural zombie is refused once
        // two exist.
        assertTrue(Host.spawn(level, monster(ZOMBIE, 2), MobSpawnType.PATROL));
        assertFalse(Host.spawn(level, monster(ZOMBIE, 3), MobSpawnType.NATURAL));
        // Spawner spawns and the wither are let through past the full count.
        assertTrue(Host.spawn(level, monster(ZOMBIE, 4), MobSpawnType.SPAWNER));
        assertTrue(Host.spawn(level, monster(WITHER, 5), MobSpawnType.NATURAL));
        // A zombie far away at x 300 is allowed too, so the existing mobs near the players do not
        // count against it.
        assertTrue(Host.spawn(level, monster(ZOMBIE, 300), MobSpawnType.NATURAL));

        assertTrue(Host.spawn(level, new Animal(COW, null), MobSpawnType.NATURAL));
        // A bred cow counts and is refused once the one natural cow exists.
        assertFalse(Host.spawn(level, new Animal(COW, null), MobSpawnType.BREEDING));

        Host.command(admin, "/permman progression toggle false");
        // With progression off no limit applies, even with the counts already full.
        assertTrue(Host.spawn(level, monster(ZOMBIE, 6), MobSpawnType.NATURAL));
    }

    @Test
    void petsPastTheOwnersLimitAreRemoved() {
        ServerPlayer alex = alexWithRestricted();
        ServerPlayer bob = Host.join("Bob", 0, false);
        Host.command(admin, "/permman progression toggle true");
        Host.command(admin, "/permman progression limit GLOBAL pets 1");
        ServerLevel level = alex.serverLevel();
        TamableAnimal bobsWolf = new TamableAnimal(WOLF, null);
        bobsWolf.tame(bob);
        // Bob's wolf is tamed to Bob before it is added, so it is not counted against Alex's limit
        // of 1.
        assertTrue(level.addFreshEntity(bobsWolf));

        TamableAnimal first = new TamableAnimal(WOLF, null);
        level.addFreshEntity(first);
        Host.tame(alex, first);
        assertFalse(first.isRemoved());
        TamableAnimal second = new TamableAnimal(WOLF, null);
        level.addFreshEntity(second);
        Host.tame(alex, second);
        // The second wolf Alex tames goes past the limit of 1 and is removed, while the first is
        // kept.
        assertTrue(second.isRemoved());

        TamableAnimal bornTame = new TamableAnimal(WOLF, null);
        bornTame.tame(alex);
        // A wolf already tamed to Alex when it is added is refused outright rather than added and
        // removed.
        assertFalse(level.addFreshEntity(bornTame));
    }
}
