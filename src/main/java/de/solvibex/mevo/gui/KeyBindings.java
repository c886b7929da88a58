package de.solvibex.mevo.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Registers the keybindings used by MEVO on the MOD bus (client only).
 *
 *   B (default) — opens the MEVO overlay menu.
 *   R (default) — directly uses the currently selected ability when pressed
 *                 (without opening the overlay menu).
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeyBindings {

    /**
     * This is the translation key of the category that groups every mapping below in the controls
     * screen.
     */
    public static final String CATEGORY = "key.categories.mevo";

    /** Opens the MEVO overlay menu. */
    public static final KeyMapping OPEN_OVERLAY = new KeyMapping(
            "key.mevo.open_overlay",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            CATEGORY
    );

    /** Uses the currently selected ability directly, without opening the menu. */
    public static final KeyMapping USE_ABILITY = new KeyMapping(
            "key.mevo.use_ability",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            CATEGORY
    );

    /** Cycles to the next equipped ability slot. */
    public static final KeyMapping CYCLE_SLOT_NEXT = new KeyMapping(
            "key.mevo.cycle_slot_next",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );

    /** Cycles to the previous equipped ability slot. */
    public static final KeyMapping CYCLE_SLOT_PREV = new KeyMapping(
            "key.mevo.cycle_slot_prev",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            CATEGORY
    );

    /** Cycles to the next sub-ability of the selected slot. */
    public static final KeyMapping CYCLE_SUB_NEXT = new KeyMapping(
            "key.mevo.cycle_sub_next",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );

    /** Cycles to the previous sub-ability of the selected slot. */
    public static final KeyMapping CYCLE_SUB_PREV = new KeyMapping(
            "key.mevo.cycle_sub_prev",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            CATEGORY
    );

    /** Returns to the body. */
    public static final KeyMapping RETURN_TO_BODY = new KeyMapping(
            "key.mevo.return_to_body",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            CATEGORY
    );

    /** Opens the party screen. */
    public static final KeyMapping OPEN_PARTY = new KeyMapping(
            "key.mevo.open_party",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_P,
            CATEGORY
    );

    /**
     * This runs on the MOD bus, client only. A mapping defined above but not registered here never
     * appears in the controls screen and never reports presses.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The keys listed are only defaults. Players can rebind them, so other code must query
        // these mappings, not the GLFW key codes.
        event.register(OPEN_OVERLAY);
        event.register(USE_ABILITY);
        event.register(CYCLE_SLOT_NEXT);
        event.register(CYCLE_SLOT_PREV);
        event.register(CYCLE_SUB_NEXT);
        event.register(CYCLE_SUB_PREV);
        event.register(RETURN_TO_BODY);
        event.register(OPEN_PARTY);
    }
}
