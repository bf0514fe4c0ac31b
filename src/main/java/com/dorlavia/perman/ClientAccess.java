/*
 * Opens a freshly built AdminScreen or PlayerScreen, with one new instance per call.
 */
package com.dorlavia.perman;

import net.minecraft.client.Minecraft;

public class ClientAccess {
    public static void openAdminScreen() { Minecraft.m_91087_().m_91152_(new AdminScreen()); }
    public static void openPlayerScreen() { Minecraft.m_91087_().m_91152_(new PlayerScreen()); }
}
