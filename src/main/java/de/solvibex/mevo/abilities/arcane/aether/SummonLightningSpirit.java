package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Summons (or dismisses) a Lightning Spirit — a Lesser Lightning Elemental that fights alongside
 * the player.
 *
 * <p>The spirit hovers above the player's head and fires lightning bolts at the player's last target
 * on a shared cooldown. Mana is drained passively while it is active.
 * Only one Lightning Spirit can be active at a time.
 */
public class SummonLightningSpirit extends Ability {

    /**
     * The id equals SpiritManager's ability id for LIGHTNING. NPCs cannot use this ability, and
     * executeAsNPC does nothing.
     */
    public SummonLightningSpirit() {
        super("summon_lightning_spirit", 20.0f, 0, Set.of());
        this.canBeUsedByNPC  = false;
        this.abilityTags     = Set.of(AbilityTag.SUMMON);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server players can hold spirits; any other Player is ignored.
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = player.getUUID();
        // This acts as a toggle. A second cast dismisses the spirit instead of summoning another,
        // which keeps one lightning spirit per player. Messages appear in the action bar.
        if (SpiritManager.isSummoned(id, SpiritManager.SpiritType.LIGHTNING)) {
            SpiritManager.desummon(id, SpiritManager.SpiritType.LIGHTNING, level);
            player.displayClientMessage(
                    Component.literal("Lightning spirit dismissed.").withStyle(ChatFormatting.YELLOW), true);
        } else {
            SpiritManager.summon(sp, level, SpiritManager.SpiritType.LIGHTNING);
            player.displayClientMessage(
                    Component.literal("Lightning spirit summoned!").withStyle(ChatFormatting.YELLOW), true);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }
}
