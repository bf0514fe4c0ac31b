package com.dorlavia.permissionmanager.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Utility class to extract modids from itemstacks and blocks using registry lookups.
 */
public class ModidExtractor {

    /**
     * Obtiene el modid de un ItemStack mediante invertir índice de BuiltInRegistries.ITEM.
     * 
     * @param itemStack el ItemStack a analizar
     * @return el modid del item, o string vacío si el ItemStack está vacío
     */
    public static String getItemModid(ItemStack itemStack) {
        if (itemStack.isEmpty()) {
            return "";
        }
        
        return BuiltInRegistries.ITEM.getKey(itemStack.getItem()).getNamespace();
    }

    /**
     * Obtiene el modid de un bloque mediante invertir índice de BuiltInRegistries.BLOCK.
     * 
     * @param block el Block a analizar
     * @return el modid del block
     */
    public static String getBlockModid(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).getNamespace();
    }

    /**
     * Verifica si un modid es válido (no vacío y contiene solo minúsculas, dígitos, guiones y guiones bajos).
     * 
     * @param modid el modid a validar
     * @return true si el modid es válido
     */
    public static boolean isValidModid(String modid) {
        return modid != null && !modid.isEmpty() && modid.matches("[a-z0-9_-]+");
    }
}
