/*
 * Client-side admin screen for marking installed mods free or locked, grouping mods under a
 * leader, editing descriptions and releasing claims. isGroupingMode picks one of two layouts, and
 * every mode change or config edit calls m_7856_ to rebuild all widgets from the screen's fields.
 * Scrolling rows come from updateModList or updateGroupList, which track them in listWidgets so
 * they can be replaced without touching the fixed controls. Free-mod toggles stay local until
 * saved, while swap, group and clear-group buttons write PerManConfig at once; descriptions and
 * releases go to the server as packets.
 */
package com.dorlavia.perman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

public class AdminScreen extends Screen {
    /**
     * Filled once in the constructor with every installed mod id except minecraft, forge and
     * perman, sorted ignoring case; filteredMods is the visible subset.
     */
    private List<String> allMods = new ArrayList<>();
    private List<String> filteredMods = new ArrayList<>();
    /**
     * Working copy of the free list, seeded from config; it reaches the config only through the
     * save or confirm-group buttons.
     */
    private Set<String> freeMods = new HashSet<>();
    private int scrollOffset = 0;
    private EditBox maxModsInput;
    private EditBox descriptionInput;
    private EditBox searchInput;
    private String selectedModForDesc = null;
    private String groupingMod = null;
    private Set<String> currentGroupMods = new HashSet<>();
    private boolean isGroupingMode = false;
    private int groupScrollOffset = 0;
    private EditBox groupSearchInput;
    /**
     * Rows added by the two list builders; each refresh removes exactly these before adding new
     * ones.
     */
    private List<GuiEventListener> listWidgets = new ArrayList<>();

    public AdminScreen() {
        super(Component.m_237113_("Admin - Permission Manager"));
        freeMods.addAll(PerManConfig.FREE_MODS.get());
        ModList.get().getMods().forEach(m -> {
            String id = m.getModId();
            if (!id.equals("minecraft") && !id.equals("forge") && !id.equals("perman")) {
                allMods.add(id);
            }
        });
        allMods.sort(String::compareToIgnoreCase);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_169413_();
        // Reset on every rebuild so the list builders track only widgets from the fresh layout.
        listWidgets.clear();
        int centerX = f_96543_ / 2;

        if (isGroupingMode) {
            initGroupingUI(centerX);
        } else {
            initMainAdminUI(centerX);
        }
    }

    private void initMainAdminUI(int centerX) {
        this.m_142416_(Button.m_253074_(Component.m_237113_("Tela Jogador"), b -> ClientAccess.openPlayerScreen())
                .m_252987_(f_96543_ - 110, 10, 100, 20).m_253136_());

        maxModsInput = new EditBox(this.f_96547_, 20, 40, 40, 20, Component.m_237113_("Max Mods"));
        // Refilled from config on each rebuild, so a typed but unsaved limit is replaced when the
        // screen rebuilds, for example after toggling swap.
        maxModsInput.m_94144_(String.valueOf(PerManConfig.MAX_MODS.get()));
        this.m_142416_(maxModsInput);

        boolean allowSwap = PerManConfig.ALLOW_MOD_SWAP.get();
        // Label and toggle both use the value read at build time; the click saves the flipped
        // value and rebuilds to refresh the label.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Troca: " + (allowSwap ? "PERMITIDA" : "TRAVADA")), b -> {
            PerManConfig.ALLOW_MOD_SWAP.set(!allowSwap);
            PerManConfig.SPEC.save();
            m_7856_();
        }).m_252987_(70, 40, 120, 20).m_253136_());

        searchInput = new EditBox(this.f_96547_, 20, 65, 150, 20, Component.m_237113_("Buscar mod..."));
        searchInput.m_94202_(0xFFFFFF);
        // Each keystroke returns to the first row, since the old offset may point past the end of
        // a shorter filtered list.
        searchInput.m_94151_(text -> { scrollOffset = 0; updateModList(); });
        this.m_142416_(searchInput);

        updateModList();

        // Botão LIMPAR GRUPOS, embaixo e à esquerda do Salvar
        this.m_142416_(Button.m_253074_(Component.m_237113_("LIMPAR GRUPOS"), b -> {
            PerManConfig.MOD_GROUPS.set(new ArrayList<>());
            PerManConfig.SPEC.save();
            m_7856_();
        }).m_252987_(centerX - 175, f_96544_ - 30, 100, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("SALVAR CONFIGURAÇÕES"), b -> {
            try {
                // Parsing runs first, so non-numeric input throws before either setting is saved;
                // the field turns red and the screen stays open.
                PerManConfig.MAX_MODS.set(Integer.parseInt(maxModsInput.m_94155_()));
                PerManConfig.FREE_MODS.set(new ArrayList<>(freeMods));
                PerManConfig.SPEC.save();
                this.m_7379_();
            } catch (Exception e) {
                maxModsInput.m_94202_(0xFF5555);
            }
        }).m_252987_(centerX - 75, f_96544_ - 30, 150, 20).m_253136_());
    }

    private void updateModList() {
        listWidgets.forEach(this::m_169411_);
        listWidgets.clear();

        Set<String> groupedMods = new HashSet<>();
        // Groups are stored as "leader:member,member"; for "a:b,c" the members b and c are hidden
        // from this list while a stays and gets a Desfazer button. An entry without a colon adds
        // no members.
        for (String g : PerManConfig.MOD_GROUPS.get()) {
            String[] parts = g.split(":");
            if (parts.length > 1) groupedMods.addAll(Arrays.asList(parts[1].split(",")));
        }

        // Case-insensitive substring match; an empty query keeps every ungrouped mod.
        String query = searchInput != null ? searchInput.m_94155_().toLowerCase() : "";
        filteredMods = allMods.stream().filter(m -> !groupedMods.contains(m)).filter(m -> m.toLowerCase().contains(query)).collect(Collectors.toList());

        int listX = 20, listY = 90, visibleCount = 6;
        // At most six rows starting at scrollOffset, 22 pixels apart; indexes past the end of
        // filteredMods are skipped.
        for (int i = 0; i < visibleCount; i++) {
            int index = i + scrollOffset;
            if (index < filteredMods.size()) {
                String modId = filteredMods.get(index);
                boolean isFree = freeMods.contains(modId);
                UUID ownerId = ClientData.modOwners.get(modId);
                // A claimed mod whose owner name the client does not know is labelled Ocupado.
                String ownerName = ownerId != null ? ClientData.playerNames.getOrDefault(ownerId, "Ocupado") : null;
                String label = (isFree ? "[LIVRE] " : "[BLOQ] ") + modId + (ownerName != null ? " (" + ownerName + ")" : "");

                int y = listY + i * 22;
                Button bStatus = Button.m_253074_(Component.m_237113_(label), b -> {
                    // Only the local set changes and the rows redraw; the config keeps the old
                    // list until SALVAR CONFIGURAÇÕES.
                    if (freeMods.contains(modId)) freeMods.remove(modId); else freeMods.add(modId);
                    updateModList();
                }).m_252987_(listX, y, 180, 20).m_253136_();
                listWidgets.add(this.m_142416_(bStatus));

                // A mod leads a group when some entry starts with its id plus a colon; its
                // Desfazer button deletes that entry and saves immediately.
                boolean isGroupLeader = PerManConfig.MOD_GROUPS.get().stream().anyMatch(g -> g.startsWith(modId + ":"));
                Button bGroup;
                if (isGroupLeader) {
                    bGroup = Button.m_253074_(Component.m_237113_("Desfazer"), b -> {
                        List<String> groups = new ArrayList<>(PerManConfig.MOD_GROUPS.get());
                        groups.removeIf(g -> g.startsWith(modId + ":"));
                        PerManConfig.MOD_GROUPS.set(groups);
                        PerManConfig.SPEC.save();
                        m_7856_();
                    }).m_252987_(listX + 185, y, 60, 20).m_253136_();
                } else {
                    bGroup = Button.m_253074_(Component.m_237113_("Grupo"), b -> {
                        // Enters grouping mode for this mod with an empty selection and the group
                        // list at its first row.
                        groupingMod = modId;
                        currentGroupMods.clear();
                        groupScrollOffset = 0;
                        isGroupingMode = true;
                        m_7856_();
                    }).m_252987_(listX + 185, y, 60, 20).m_253136_();
                }
                listWidgets.add(this.m_142416_(bGroup));

                Button bDesc = Button.m_253074_(Component.m_237113_("Descri"), b -> {
                    selectedModForDesc = modId;
                    updateModList();
                }).m_252987_(listX + 250, y, 45, 20).m_253136_();
                listWidgets.add(this.m_142416_(bDesc));

                // Botão X para liberar o mod do seu dono atual
                if (ownerId != null) {
                    Button bRelease = Button.m_253074_(Component.m_237113_("X"), b -> {
                        NetworkHandler.CHANNEL.sendToServer(new AdminReleaseModPacket(modId));
                    }).m_252987_(listX + 300, y, 20, 20).m_253136_();
                    listWidgets.add(this.m_142416_(bRelease));
                }
            }
        }
        // Botões de scroll
        Button bUp = Button.m_253074_(Component.m_237113_("↑"), b -> { if (scrollOffset > 0) { scrollOffset--; updateModList(); } }).m_252987_(listX + 325, listY, 20, 20).m_253136_();
        listWidgets.add(this.m_142416_(bUp));
        // Scrolling stops once the last mod is on screen: with 10 filtered mods the offset stops
        // at 4, showing entries 4 to 9.
        Button bDown = Button.m_253074_(Component.m_237113_("↓"), b -> { if (scrollOffset + visibleCount < filteredMods.size()) { scrollOffset++; updateModList(); } }).m_252987_(listX + 325, listY + (visibleCount - 1) * 22, 20, 20).m_253136_();
        listWidgets.add(this.m_142416_(bDown));

        // The description editor is rebuilt on each refresh, prefilled from the client's copy;
        // Salvar sends the text for the selected mod and closes the editor.
        if (selectedModForDesc != null) {
            descriptionInput = new EditBox(this.f_96547_, 20, f_96544_ - 60, 250, 20, Component.m_237113_("Descrição"));
            descriptionInput.m_94144_(ClientData.modDescriptions.getOrDefault(selectedModForDesc, ""));
            listWidgets.add(this.m_142416_(descriptionInput));
            Button bSaveDesc = Button.m_253074_(Component.m_237113_("Salvar"), b -> { NetworkHandler.CHANNEL.sendToServer(new AdminUpdateDescriptionPacket(selectedModForDesc, descriptionInput.m_94155_())); selectedModForDesc = null; updateModList(); }).m_252987_(275, f_96544_ - 60, 50, 20).m_253136_();
            listWidgets.add(this.m_142416_(bSaveDesc));
            Button bCloseDesc = Button.m_253074_(Component.m_237113_("X"), b -> { selectedModForDesc = null; updateModList(); }).m_252987_(330, f_96544_ - 60, 20, 20).m_253136_();
            listWidgets.add(this.m_142416_(bCloseDesc));
        }
    }

    private void initGroupingUI(int centerX) {
        groupSearchInput = new EditBox(this.f_96547_, centerX - 100, 35, 200, 20, Component.m_237113_("Buscar mod para grupo..."));
        groupSearchInput.m_94202_(0xFFFFFF);
        groupSearchInput.m_94151_(text -> updateGroupList());
        this.m_142416_(groupSearchInput);
        updateGroupList();

        this.m_142416_(Button.m_253074_(Component.m_237113_("Confirmar Grupo"), b -> {
            List<String> groups = new ArrayList<>(PerManConfig.MOD_GROUPS.get());
            groups.removeIf(g -> g.startsWith(groupingMod + ":"));
            // An empty selection just deletes the leader's group. Otherwise the old entry is
            // replaced and the leader and members leave the free list, so grouped mods start
            // locked.
            if (!currentGroupMods.isEmpty()) {
                groups.add(groupingMod + ":" + String.join(",", currentGroupMods));
                // Remove o mod líder e os membros da lista de mods livres
                freeMods.remove(groupingMod);
                freeMods.removeAll(currentGroupMods);
            }
            PerManConfig.MOD_GROUPS.set(groups);
            // The free list is saved here too, so toggles made in the main view are written along
            // with the group.
            PerManConfig.FREE_MODS.set(new ArrayList<>(freeMods));
            PerManConfig.SPEC.save();
            isGroupingMode = false;
            m_7856_();
        }).m_252987_(centerX - 105, f_96544_ - 40, 100, 20).m_253136_());

        // Cancel drops the selection and leaves the config untouched.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancelar"), b -> { isGroupingMode = false; m_7856_(); }).m_252987_(centerX + 5, f_96544_ - 40, 100, 20).m_253136_());
    }

    private void updateGroupList() {
        listWidgets.forEach(this::m_169411_);
        listWidgets.clear();
        int centerX = f_96543_ / 2, listX = centerX - 100, listY = 60, visibleCount = 7;
        String query = groupSearchInput != null ? groupSearchInput.m_94155_().toLowerCase() : "";
        // Every installed mod except the leader is offered, including members of other groups.
        List<String> groupFiltered = allMods.stream().filter(m -> !m.equals(groupingMod)).filter(m -> m.toLowerCase().contains(query)).collect(Collectors.toList());

        // Seven rows from groupScrollOffset; clicking a row toggles that mod in currentGroupMods
        // and redraws.
        for (int i = 0; i < visibleCount; i++) {
            int index = i + groupScrollOffset;
            if (index < groupFiltered.size()) {
                String modId = groupFiltered.get(index);
                boolean isInGroup = currentGroupMods.contains(modId);
                Button bMod = Button.m_253074_(Component.m_237113_((isInGroup ? "[+] " : "[ ] ") + modId), b -> {
                    if (currentGroupMods.contains(modId)) currentGroupMods.remove(modId); else currentGroupMods.add(modId);
                    updateGroupList();
                }).m_252987_(listX, listY + i * 22, 200, 20).m_253136_();
                listWidgets.add(this.m_142416_(bMod));
            }
        }
        Button bUp = Button.m_253074_(Component.m_237113_("↑"), b -> { if (groupScrollOffset > 0) { groupScrollOffset--; updateGroupList(); } }).m_252987_(listX + 205, listY, 20, 20).m_253136_();
        listWidgets.add(this.m_142416_(bUp));
        // The offset stops once the last entry fills the bottom row, as in the main list.
        Button bDown = Button.m_253074_(Component.m_237113_("↓"), b -> { if (groupScrollOffset + visibleCount < groupFiltered.size()) { groupScrollOffset++; updateGroupList(); } }).m_252987_(listX + 205, listY + (visibleCount - 1) * 22, 20, 20).m_253136_();
        listWidgets.add(this.m_142416_(bDown));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Draws the heading for the active mode, naming the leader while grouping or labelling the
        // limit field otherwise; the superclass call then draws the widgets.
        if (isGroupingMode) {
            graphics.m_280137_(this.f_96547_, "Configurando Grupo para: " + groupingMod, f_96543_ / 2, 20, 0x00FF00);
        } else {
            graphics.m_280488_(this.f_96547_, "Limite:", 20, 30, 0xFFFFFF);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
