/*
 * Declares the mod's COMMON config under a general section and exposes each entry as a static
 * handle that other classes read at use time. ModSelectionPacket, for example, reads the claim
 * limit and the free-mod list from here.
 */
package com.dorlavia.perman;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class PerManConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue MAX_MODS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FREE_MODS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_MOD_SWAP;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MOD_GROUPS;

    static {
        // The handles are assigned once in this static block, so the class is loaded before
        // register passes SPEC on.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("general");

        // The spec treats values outside 0 to 100 as invalid and falls back to the default of 4.
        MAX_MODS = b.comment("Número máximo de mods que cada jogador pode selecionar")
                .defineInRange("maxMods", 4, 0, 100);

        // Entries must be strings, and an empty list is valid.
        FREE_MODS = b.comment("Lista de IDs de mods que são livres para todos")
                .defineListAllowEmpty(List.of("freeMods"), 
                        () -> new ArrayList<>(), 
                        o -> o instanceof String);

        ALLOW_MOD_SWAP = b.comment("Se os jogadores podem trocar seus mods selecionados")
                .define("allowModSwap", true);

        MOD_GROUPS = b.comment("Grupos de mods (formato: NomeGrupo:mod1,mod2)")
                .defineListAllowEmpty(List.of("modGroups"),
                        () -> new ArrayList<>(),
                        o -> o instanceof String);

        b.pop();
        SPEC = b.build();
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC);
    }
}
