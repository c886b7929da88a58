package de.solvibex.mevo.entity.goal;

import de.solvibex.mevo.entity.custom.HumanNPCEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** While the NPC fights a live target, it uses the next ability of its pool every few seconds. */
public class NpcAbilityUseGoal extends Goal {

    private static final int USE_INTERVAL = 40;

    private final HumanNPCEntity npc;
    private int cooldown = 0;

    public NpcAbilityUseGoal(HumanNPCEntity npc) {
        this.npc = npc;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = npc.getTarget();
        return target != null && target.isAlive() && !npc.getAbilityPool().isEmpty();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (--cooldown > 0) return;
        npc.lookAt(npc.getTarget(), 360.0F, 360.0F); // cast along the aim: face the target
        npc.tryUseAbility();
        cooldown = USE_INTERVAL;
    }
}
