/*
 * The lightning variant of the lesser elemental. It only supplies its texture.
 */
package de.solvibex.mevo.entity.custom.elemental;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class LesserLightningElementalEntity extends LesserElementalEntity {

    /**
     * Built once for the class and returned for every instance.
     */
    private static final ResourceLocation TEXTURE = texture("lightning");

    public LesserLightningElementalEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public ResourceLocation getTexture() {
        return TEXTURE;
    }
}
