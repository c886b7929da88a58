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
 * Summons (or dismisses) a Flame Spirit — a Lesser Fire Elemental that fights alongside the player.
 *
 * <p>The spirit hovers at the player's left hand and fires flame bolts at the player's last target
 * on a shared cooldown. Mana is drained passively while it is active.
 * Only one Flame Spirit can be active at a time.
 */
public class SummonFlameSpirit extends Ability {

    /**
     * The id equals SpiritManager's ability id for FLAME. NPCs cannot use this ability, and
     * executeAsNPC does nothing.
     */
    public SummonFlameSpirit() {
        super("summon_flame_spirit", 20.0f, 0, Set.of());
        this.canBeUsedByNPC  = false;
        this.abilityTags     = Set.of(AbilityTag.SUMMON);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server players can hold spirits; any other Player is ignored.
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = player.getUUID();
        // This acts as a toggle. A second cast dismisses the spirit instead of summoning another,
        // which keeps one flame spirit per player. Messages appear in the action bar.
        if (SpiritManager.isSummoned(id, SpiritManager.SpiritType.FLAME)) {
            SpiritManager.desummon(id, SpiritManager.SpiritType.FLAME, level);
            player.displayClientMessage(
                    Component.literal("Flame spirit dismissed.").withStyle(ChatFormatting.RED), true);
        } else {
            SpiritManager.summon(sp, level, SpiritManager.SpiritType.FLAME);
            player.displayClientMessage(
                    Component.literal("Flame spirit summoned!").withStyle(ChatFormatting.GOLD), true);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }
}
