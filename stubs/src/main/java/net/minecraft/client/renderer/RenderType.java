// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true, CompositeState.builder().createCompositeState(false));

    protected RenderType(String name, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    // Public as NeoForge's access transformer makes it.
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Setup and clear are no-ops here; the game's types bind their shader, texture, blending
        // and culling.
        return new RenderType(name, () -> {}, () -> {}) {};
    }

    public static RenderType lightning() { return LIGHTNING; }

    /**
     * The texture is ignored and each call makes a new type; the game keeps one per texture.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return entity("entity_cutout_no_cull"); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return entity("entity_translucent"); }

    private static RenderType entity(String name) {
        return create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true, CompositeState.builder().createCompositeState(true));
    }

    public static final class CompositeState {
        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            public CompositeStateBuilder setShaderState(ShaderStateShard state) { return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) { return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) { return this; }
            public CompositeStateBuilder setCullState(CullStateShard state) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
