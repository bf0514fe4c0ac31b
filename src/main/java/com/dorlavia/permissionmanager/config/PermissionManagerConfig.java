/*
 * Builds one server-side NeoForge config spec inside a single static initializer that defines
 * three sibling sections in order: protocols (per-player mod cap and binding toggles), progression
 * (an enable flag and per-player mob limits) and registry (the free mod list). Each public value
 * field is the handle a define call returns. SERVER_SPEC is built only after every define has run,
 * so all of these handles belong to it.
 */
package com.dorlavia.permissionmanager.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class PermissionManagerConfig {
    public static final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SERVER_SPEC;

    public static final ModConfigSpec.IntValue MAX_MODS_PER_PLAYER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FREE_MODS;
    public static final ModConfigSpec.BooleanValue EXCLUSIVE_MODE;
    public static final ModConfigSpec.BooleanValue INTERACTION_SHIELD;
    public static final ModConfigSpec.BooleanValue ALLOW_REBIND;
    
    // Progression Config
    public static final ModConfigSpec.BooleanValue PROGRESSION_ENABLED;
    public static final ModConfigSpec.IntValue MONSTER_LIMIT;
    public static final ModConfigSpec.IntValue ANIMAL_LIMIT;
    public static final ModConfigSpec.IntValue PET_LIMIT;

    static {
        // Every push here is matched by a pop, so keys resolve as paths such as
        // protocols.maxModsPerPlayer.
        SERVER_BUILDER.comment("Permission Manager - Neural Command Center Config").push("protocols");

        MAX_MODS_PER_PLAYER = SERVER_BUILDER
                .comment("Soul Capacity: Máximo de mods por jogador")
                .defineInRange("maxModsPerPlayer", 0, 0, 100);

        EXCLUSIVE_MODE = SERVER_BUILDER
                .comment("Exclusive Mode: Se ativo, um mod só pode pertencer a um jogador por vez")
                .define("exclusiveMode", false);

        INTERACTION_SHIELD = SERVER_BUILDER
                .comment("Interaction Shield: Bloqueia interações físicas com máquinas de mods não vinculados")
                .define("interactionShield", true);

        ALLOW_REBIND = SERVER_BUILDER
                .comment("Unbind Protocol: Permite aos jogadores desvincularem mods para escolher novos")
                .define("allowRebind", true);

        // Popping before the next push makes progression a sibling of protocols; without the pop
        // it would nest as protocols.progression.
        SERVER_BUILDER.pop().push("progression");
        PROGRESSION_ENABLED = SERVER_BUILDER
                .comment("Habilita o sistema de progressão de dificuldade e limites")
                .define("enabled", false);

        // Each limit's range starts at -1, so -1 is accepted alongside 0 to 1000; petLimit
        // defaults to that -1.
        MONSTER_LIMIT = SERVER_BUILDER
                .comment("Limite de monstros hostis por jogador")
                .defineInRange("monsterLimit", 70, -1, 1000);
        ANIMAL_LIMIT = SERVER_BUILDER
                .comment("Limite de animais passivos por jogador")
                .defineInRange("animalLimit", 10, -1, 1000);
        PET_LIMIT = SERVER_BUILDER
                .comment("Limite de pets por jogador")
                .defineInRange("petLimit", -1, -1, 100);

        SERVER_BUILDER.pop().push("registry");

        // The element validator only checks that an entry is a String.
        FREE_MODS = SERVER_BUILDER
                .comment("Global Registry: Mods liberados para todos sem custo de slot")
                .defineList("freeMods", Arrays.asList("minecraft", "neoforge", "permissionmanager"), 
                        o -> o instanceof String);

        // The final pop closes registry, and build must follow every define call.
        SERVER_BUILDER.pop();
        SERVER_SPEC = SERVER_BUILDER.build();
    }
}
