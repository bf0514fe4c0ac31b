/*
 * Static maps shared across the program: owner UUID and description per mod id, and name per
 * player UUID.
 */
package com.dorlavia.perman;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientData {
    public static Map<String, UUID> modOwners = new HashMap<>();
    public static Map<String, String> modDescriptions = new HashMap<>();
    public static Map<UUID, String> playerNames = new HashMap<>();
}
