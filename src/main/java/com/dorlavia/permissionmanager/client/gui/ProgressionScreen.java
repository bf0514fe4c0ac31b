/*
 * Edits the GLOBAL, EASY, MEDIUM and HARD progression profiles on a local copy of the client's
 * profiles taken at construction. Each rule multiplier and anti-lag limit is edited in a box whose
 * responder writes straight into that copy. Switching profile or cycling a rule source clears the
 * widgets and re-runs init, which rebuilds them from the selected profile's current values. The
 * save button sends only the profile on display, serialised as a delimited string. render draws
 * the row labels at fixed offsets that line up with the rows init places.
 */
package com.dorlavia.permissionmanager.client.gui;

import com.dorlavia.permissionmanager.client.gui.component.NeuralButton;
import com.dorlavia.permissionmanager.client.state.ClientGlobalState;
import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;
import com.dorlavia.permissionmanager.network.AdminUpdateConfigPacket;
import com.dorlavia.permissionmanager.network.PermissionManagerNetworkHandler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ProgressionScreen extends BasePermissionScreen {

    private String selectedProfile = "GLOBAL";

    /**
     * The local working copy of every profile, keyed by profile name. Edits to any profile stay
     * here while the screen is open.
     */
    private final Map<String, PermissionManagerSavedData.ProgressionProfile> tempProfiles = new HashMap<>();

    public ProgressionScreen() {
        super(Component.translatable("gui.permissionmanager.progression.title"));
        
        // Builds a new rule object for each entry, so editing a rule here does not change the rule
        // objects in ClientGlobalState.
        ClientGlobalState.getDifficultyProfiles().forEach((k, v) -> {
            var p = new PermissionManagerSavedData.ProgressionProfile();
            p.monsterLimit = v.monsterLimit;
            p.animalLimit = v.animalLimit;
            p.petLimit = v.petLimit;
            p.checkRadius = v.checkRadius;

            v.rules.forEach((ruleK, ruleV) -> p.rules.put(ruleK, new PermissionManagerSavedData.ProgressionRule(ruleV.source, ruleV.multiplier)));
            tempProfiles.put(k, p);
        });
    }

    @Override
    protected void init() {
        super.init();
        this.clearWidgets();

        int btnW = 80;
        // Four 80px buttons with three 10px gaps make 350px. At width 800, for example, they start
        // at 400 - 175 = 225.
        int totalWidth = (btnW * 4) + 30;
        int startX = this.width / 2 - totalWidth / 2;
        int headerY = 35;

        addProfileButton(startX, headerY, "GLOBAL");
        addProfileButton(startX + btnW + 10, headerY, "EASY");
        addProfileButton(startX + (btnW + 10) * 2, headerY, "MEDIUM");
        addProfileButton(startX + (btnW + 10) * 3, headerY, "HARD");

        int panelWidth = 400;
        int panelX = this.width / 2 - panelWidth / 2;
        int startY = 85;

        var cp = tempProfiles.get(selectedProfile);
        // A profile the client has no data for starts from a fresh default object, which is stored
        // so later edits and saves use it.
        if (cp == null) tempProfiles.put(selectedProfile, cp = new PermissionManagerSavedData.ProgressionProfile());


        // The rule rows start at 110, matching the label rows render draws at startY 80 + 30.
        int matrixY = startY + 25;
        int controlsX = panelX + 250;
        addRuleRow("health", matrixY, controlsX, cp);
        addRuleRow("armor", matrixY + 25, controlsX, cp);
        addRuleRow("damage", matrixY + 50, controlsX, cp);


        int antiLagY = startY + 115;
        createNumericBox(controlsX + 60, antiLagY, 45, String.valueOf(cp.monsterLimit), "monster", cp);
        createNumericBox(controlsX + 60, antiLagY + 25, 45, String.valueOf(cp.animalLimit), "animal", cp);
        createNumericBox(controlsX + 60, antiLagY + 50, 45, String.valueOf(cp.petLimit), "pet", cp);
        createNumericBox(controlsX + 60, antiLagY + 75, 45, String.valueOf(cp.checkRadius), "radius", cp);

        // Sends only the selected profile, read from tempProfiles at click time so it includes
        // every edit made in the boxes.
        this.addRenderableWidget(new NeuralButton(this.width / 2 - 50, 310, 100, 22, 
            Component.translatable("gui.permissionmanager.progression.save_profile"), 
            btn -> sendProfileUpdate(selectedProfile, tempProfiles.get(selectedProfile)), false));

        this.addRenderableWidget(new NeuralButton(20, this.height - 35, 100, 22, Component.translatable("gui.permissionmanager.inspector.back"), btn -> net.minecraft.client.Minecraft.getInstance().setScreen(new AdminScreen()), false));
    }

    /**
     * The button for the active profile is drawn in its selected state. A click stores the name
     * and rebuilds the widgets so they show that profile.
     */
    private void addProfileButton(int x, int y, String name) {
        this.addRenderableWidget(new NeuralButton(x, y, 80, 20, Component.translatable("gui.permissionmanager.progression.profile." + name.toLowerCase()), btn -> {
            selectedProfile = name;
            this.clearWidgets();
            this.init(net.minecraft.client.Minecraft.getInstance(), this.width, this.height);
        }, selectedProfile.equals(name)));
    }

    /**
     * Assumes the profile already holds a rule for target, since rule is dereferenced straight
     * away.
     */
    private void addRuleRow(String target, int y, int x, PermissionManagerSavedData.ProgressionProfile p) {
        var rule = p.rules.get(target);

        // Cycles the source through BonusSource in declaration order, wrapping after the last. The
        // rebuild refreshes the button's label.
        NeuralButton btn = new NeuralButton(x, y, 90, 20, Component.translatable("gui.permissionmanager.progression.source." + rule.source.name().toLowerCase()), b -> {
            var values = PermissionManagerSavedData.BonusSource.values();
            rule.source = values[(rule.source.ordinal() + 1) % values.length];
            this.clearWidgets();
            this.init(net.minecraft.client.Minecraft.getInstance(), this.width, this.height);
        }, false);
        this.addRenderableWidget(btn);


        EditBox mult = new EditBox(this.font, x + 95, y, 35, 20, Component.literal(""));
        // Two decimals are shown, with any comma from a locale-specific format turned into a dot.
        // The responder accepts either separator. Unparseable text leaves the last valid
        // multiplier in place.
        mult.setValue(String.format("%.2f", rule.multiplier).replace(",", "."));
        mult.setResponder(val -> {
            try { rule.multiplier = Double.parseDouble(val.replace(",", ".")); } catch (Exception ignored) {}
        });
        this.addRenderableWidget(mult);
    }

    /**
     * type chooses which limit field is written. Non-integer text keeps the previous value, and an
     * unknown type writes nothing.
     */
    private void createNumericBox(int x, int y, int w, String val, String type, PermissionManagerSavedData.ProgressionProfile p) {
        EditBox box = new EditBox(this.font, x, y, w, 20, Component.literal(""));
        box.setValue(val);
        box.setResponder(s -> {
            try {
                int v = Integer.parseInt(s);
                switch(type) {
                    case "monster" -> p.monsterLimit = v;
                    case "animal" -> p.animalLimit = v;
                    case "pet" -> p.petLimit = v;
                    case "radius" -> p.checkRadius = v;
                }
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(box);
    }

    private void sendProfileUpdate(String name, PermissionManagerSavedData.ProgressionProfile p) {


        // Produces name|rule:SOURCE:multiplier;…|monster;animal;pet;radius. For example:
        // EASY|health:<source>:1.5;|10;5;3;32. Every rule ends with ";", and rules appear in the
        // map's iteration order.
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("|");
        p.rules.forEach((k, v) -> sb.append(k).append(":").append(v.source.name()).append(":").append(v.multiplier).append(";"));
        sb.append("|").append(p.monsterLimit).append(";").append(p.animalLimit).append(";").append(p.petLimit).append(";").append(p.checkRadius);
        PermissionManagerNetworkHandler.sendToServer(new AdminUpdateConfigPacket("PROGRESSION_PROFILE_SAVE", sb.toString()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);

        // Matches init's 400px panel. startY here is 80, while init uses 85 as the base for its
        // rows.
        int panelWidth = 400;
        int panelHeight = 220;
        int panelX = this.width / 2 - panelWidth / 2;
        int startY = 80;
        renderNeuralCard(g, panelX, startY, panelWidth, panelHeight, EMERALD, false);


        String title = Component.translatable("gui.permissionmanager.progression.current_profile", selectedProfile).getString();
        g.drawString(this.font, title, this.width / 2 - this.font.width(title) / 2, 65, GOLD, false);


        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.matrix"), panelX + 15, startY + 10, EMERALD, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.target.health"), panelX + 20, startY + 30, 0xFFFFFFFF, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.target.armor"), panelX + 20, startY + 55, 0xFFFFFFFF, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.target.damage"), panelX + 20, startY + 80, 0xFFFFFFFF, false);


        int antiLagY = startY + 100;
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.antilag"), panelX + 15, antiLagY + 10, EMERALD, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.limit.monster"), panelX + 20, antiLagY + 30, 0xAAAAAA, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.limit.animal"), panelX + 20, antiLagY + 55, 0xAAAAAA, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.limit.pet"), panelX + 20, antiLagY + 80, 0xAAAAAA, false);
        g.drawString(this.font, Component.translatable("gui.permissionmanager.progression.limit.radius"), panelX + 20, antiLagY + 105, 0xAAAAAA, false);

        super.render(g, mouseX, mouseY, partialTick);
    }
}
