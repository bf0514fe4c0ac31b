/*
 * Client screen where the local player picks which mods they own, capped at MAX_MODS. The
 * constructor fills selectedMods from ClientData.modOwners for the player's UUID. It opens in
 * review mode, a read-only slot grid, when that set is non-empty, and in selection mode otherwise.
 * Selection mode adds a search box, an eight-row paged list of mod buttons and the same slot grid.
 * Confirming sends the whole selection in a ModSelectionPacket to the server. List rows are
 * rebuilt on every search, scroll or toggle, and listWidgets tracks them so the old rows can be
 * removed first.
 */
package com.dorlavia.perman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

public class PlayerScreen extends Screen {
    /**
     * Sorted, case-insensitive ids the player may pick. Base ids, free mods, grouped mods and mods
     * owned by another player are left out.
     */
    private List<String> availableMods = new ArrayList<>();
    /**
     * The part of availableMods that matches the search text. Render reads it to find which row is
     * hovered.
     */
    private List<String> filteredMods = new ArrayList<>();
    /**
     * Being a HashSet, its iteration order, and so the slot order in renderSlots, is not the order
     * the mods were clicked.
     */
    private Set<String> selectedMods = new HashSet<>();
    private int maxMods;
    private boolean isReviewMode = true;
    /**
     * Index in filteredMods of the top visible row. It is reset to 0 whenever the search text
     * changes.
     */
    private int scrollOffset = 0;
    private String hoveredMod = null;
    private EditBox searchInput;
    /**
     * Only the rebuilt list rows and arrow buttons, kept so updateFilteredList can remove them.
     * The mode buttons are not in here.
     */
    private List<GuiEventListener> listWidgets = new ArrayList<>();

    public PlayerScreen() {
        super(Component.m_237113_("Permission Manager"));
        this.maxMods = PerManConfig.MAX_MODS.get();

        UUID uuid = Minecraft.m_91087_().f_91074_.m_20148_();
        for (Map.Entry<String, UUID> entry : ClientData.modOwners.entrySet()) {
            if (entry.getValue().equals(uuid)) {
                selectedMods.add(entry.getKey());
            }
        }

        // A player with no owned mods skips review and opens straight into selection.
        if (selectedMods.isEmpty()) {
            isReviewMode = false;
        }

        refreshModList();
    }

    private void refreshModList() {
        availableMods.clear();
        List<? extends String> freeMods = PerManConfig.FREE_MODS.get();
        UUID myUuid = Minecraft.m_91087_().f_91074_.m_20148_();

        // Mods named in any group are hidden from the list; their access comes through the group
        // instead.
        Set<String> groupedMods = new HashSet<>();
        for (String g : PerManConfig.MOD_GROUPS.get()) {
            String[] parts = g.split(":");
            if (parts.length > 1) {
                groupedMods.addAll(Arrays.asList(parts[1].split(",")));
            }
        }

        ModList.get().getMods().forEach(info -> {
            String id = info.getModId();
            if (!id.equals("minecraft") && !id.equals("forge") && !id.equals("perman") && !freeMods.contains(id) && !groupedMods.contains(id)) {
                UUID owner = ClientData.modOwners.get(id);
                // Unclaimed mods and mods this player already owns stay pickable. That lets an
                // owned mod appear checked and be deselected.
                if (owner == null || owner.equals(myUuid)) {
                    availableMods.add(id);
                }
            }
        });
        availableMods.sort(String::compareToIgnoreCase);
        // Starts unfiltered. updateFilteredList replaces this list as soon as the selection UI is
        // built.
        filteredMods.addAll(availableMods);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_169413_();
        // init runs again when the mode buttons switch modes, so the tracked list is emptied to
        // match the fresh widget set.
        this.listWidgets.clear();
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        if (isReviewMode) {
            initReviewUI(centerX, centerY);
        } else {
            initSelectionUI(centerX, centerY);
        }

        // The Admin button is added only when a local player exists and m_20310_(2) returns true
        // for it.
        if (Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_20310_(2)) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("Admin"), b -> ClientAccess.openAdminScreen()).m_252987_(this.f_96543_ - 60, 10, 50, 20).m_253136_());
        }
    }

    private void initReviewUI(int centerX, int centerY) {
        this.m_142416_(Button.m_253074_(Component.m_237113_("Sair"), b -> this.m_7379_()).m_252987_(centerX - 105, centerY + 60, 100, 20).m_253136_());
        // Without ALLOW_MOD_SWAP, review mode offers only the exit button, so an owned selection
        // cannot be reopened from here.
        if (PerManConfig.ALLOW_MOD_SWAP.get()) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("Trocar Mods"), b -> {
                isReviewMode = false;
                this.m_7856_();
            }).m_252987_(centerX + 5, centerY + 60, 100, 20).m_253136_());
        }
    }

    private void initSelectionUI(int centerX, int centerY) {
        searchInput = new EditBox(this.f_96547_, centerX - 180, 25, 120, 20, Component.m_237113_("Buscar..."));
        searchInput.m_94202_(0xFFFFFF);
        // Scroll goes back to the top on each keystroke. Otherwise an offset from a longer result
        // list could show empty rows.
        searchInput.m_94151_(text -> { scrollOffset = 0; updateFilteredList(); });
        this.m_142416_(searchInput);

        // Runs after searchInput is assigned, so the query is read from the box rather than
        // defaulting to empty.
        updateFilteredList();

        this.m_142416_(Button.m_253074_(Component.m_237113_("Confirmar"), b -> {
            NetworkHandler.CHANNEL.sendToServer(new ModSelectionPacket(selectedMods));
            this.m_7379_();
        }).m_252987_(centerX - 50, centerY + 80, 100, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancelar"), b -> {
            UUID uuid = Minecraft.m_91087_().f_91074_.m_20148_();
            selectedMods.clear();
            // Cancel discards unsent toggles by rebuilding the selection from the owners map, then
            // returns to review mode.
            ClientData.modOwners.forEach((mod, owner) -> { if (owner.equals(uuid)) selectedMods.add(mod); });
            isReviewMode = true;
            this.m_7856_();
        }).m_252987_(centerX - 50, centerY + 105, 100, 20).m_253136_());
    }

    private void updateFilteredList() {
        // Removes the previous rows and arrows first. Without this, each rebuild would stack new
        // buttons on top of the old ones.
        listWidgets.forEach(this::m_169411_);
        listWidgets.clear();

        // An empty query matches every mod. searchInput is null only before the selection UI has
        // been built.
        String query = searchInput != null ? searchInput.m_94155_().toLowerCase() : "";
        filteredMods = availableMods.stream()
                .filter(m -> m.toLowerCase().contains(query))
                .collect(Collectors.toList());

        int centerX = this.f_96543_ / 2;
        int listX = centerX - 180;
        int listY = 50;
        int visibleCount = 8;

        // Example: with 20 filtered mods and scrollOffset 3, the rows show indices 3 to 10 at y =
        // 50, 72, … 204.
        for (int i = 0; i < visibleCount; i++) {
            int index = i + scrollOffset;
            if (index < filteredMods.size()) {
                String modId = filteredMods.get(index);
                boolean isSelected = selectedMods.contains(modId);

                Button bMod = Button.m_253074_(Component.m_237113_((isSelected ? "✓ " : "") + modId), b -> {
                    if (selectedMods.contains(modId)) {
                        selectedMods.remove(modId);
                    } else if (selectedMods.size() < maxMods) {
                        selectedMods.add(modId);
                    }
                    updateFilteredList();
                }).m_252987_(listX, listY + i * 22, 120, 20).m_253136_();
                listWidgets.add(this.m_142416_(bMod));
            }
        }

        Button bUp = Button.m_253074_(Component.m_237113_("↑"), b -> {
            if (scrollOffset > 0) {
                scrollOffset--;
                updateFilteredList();
            }
        }).m_252987_(listX + 125, listY, 20, 20).m_253136_();
        listWidgets.add(this.m_142416_(bUp));

        Button bDown = Button.m_253074_(Component.m_237113_("↓"), b -> {
            // Stops when the last visible row shows the last mod. With 20 mods the offset can
            // reach at most 12.
            if (scrollOffset + visibleCount < filteredMods.size()) {
                scrollOffset++;
                updateFilteredList();
            }
        }).m_252987_(listX + 125, listY + (visibleCount - 1) * 22, 20, 20).m_253136_();
        listWidgets.add(this.m_142416_(bDown));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        
        // Cleared every frame. The slot grid and then the list hit test below may set it again.
        this.hoveredMod = null;

        if (isReviewMode) {
            graphics.m_280137_(this.f_96547_, "Seus Mods Escolhidos", centerX, centerY - 60, 0xFFFFFF);
            renderSlots(graphics, centerX, centerY, mouseX, mouseY);
        } else {
            graphics.m_280137_(this.f_96547_, "Selecione seus Mods (" + selectedMods.size() + "/" + maxMods + ")", centerX, 10, 0xFFFFFF);
            
            renderSlots(graphics, centerX + 60, centerY - 30, mouseX, mouseY);

            int listX = centerX - 180;
            int listY = 50;
            // This hit test mirrors the row buttons' geometry: 8 rows, 22-pixel pitch, 120 by 20
            // with inclusive edges. It runs after renderSlots, so a list row wins if both match.
            for (int i = 0; i < 8; i++) {
                int index = i + scrollOffset;
                if (index < filteredMods.size()) {
                    int bx = listX;
                    int by = listY + i * 22;
                    if (mouseX >= bx && mouseX <= bx + 120 && mouseY >= by && mouseY <= by + 20) {
                        hoveredMod = filteredMods.get(index);
                    }
                }
            }
        }

        if (hoveredMod != null) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237113_("§e" + hoveredMod));
            // Mods without a description in ClientData get a fixed fallback line.
            String desc = ClientData.modDescriptions.getOrDefault(hoveredMod, "Sem descrição.");
            tooltip.add(Component.m_237113_("§7" + desc));
            graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
        }
    }

    private void renderSlots(GuiGraphics graphics, int centerX, int centerY, int mouseX, int mouseY) {
        int slotSize = 40;
        int spacing = 10;
        // Up to five columns. Example: maxMods 7 gives cols 5 and rows 2, and totalWidth 5·40 +
        // 4·10 = 240, so the grid starts 120 left of centre. With maxMods 0 the loop below draws
        // nothing.
        int cols = Math.min(maxMods, 5);
        int rows = (int) Math.ceil((double) maxMods / cols);
        int totalWidth = cols * slotSize + (cols - 1) * spacing;
        int startX = centerX - totalWidth / 2;
        int startY = centerY - ((rows * slotSize + (rows - 1) * spacing) / 2);

        // Copied so slots can be indexed. Slots past the selection's size are drawn as empty.
        List<String> currentList = new ArrayList<>(selectedMods);

        for (int i = 0; i < maxMods; i++) {
            int row = i / cols;
            int col = i % cols;
            int x = startX + col * (slotSize + spacing);
            int y = startY + row * (slotSize + spacing);

            graphics.m_280509_(x, y, x + slotSize, y + slotSize, 0x88000000);
            graphics.m_280637_(x, y, slotSize, slotSize, 0xFFFFFFFF);

            if (i < currentList.size()) {
                String modId = currentList.get(i);
                // Ids longer than 8 characters become their first 7 plus "..", e.g.
                // "mekanismtools" shows as "mekanis..".
                String displayName = modId.length() > 8 ? modId.substring(0, 7) + ".." : modId;
                graphics.m_280137_(this.f_96547_, displayName, x + slotSize / 2, y + slotSize / 2 - 4, 0x00FF00);
                
                if (mouseX >= x && mouseX <= x + slotSize && mouseY >= y && mouseY <= y + slotSize) {
                    this.hoveredMod = modId;
                }
            } else {
                graphics.m_280137_(this.f_96547_, "Vazio", x + slotSize / 2, y + slotSize / 2 - 4, 0x555555);
            }
        }
    }
}
