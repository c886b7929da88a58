/*
 * Declares the mod's attachment types under the "mevo" namespace in a NeoForge DeferredRegister.
 * Each one is built from the no-arg constructor of an INBTSerializable class, so its data is saved
 * with its holder. Other code reaches the types through these suppliers, which resolve only after
 * ATTACHMENT_TYPES has been registered.
 */
package de.solvibex.mevo.attachments;

import de.solvibex.mevo.party.PartyData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class AttachmentRegistry {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister
            .create(NeoForgeRegistries.ATTACHMENT_TYPES, "mevo");

    public static final Supplier<AttachmentType<PartyData>> PARTY_DATA = ATTACHMENT_TYPES.register(
            "party_data", () -> AttachmentType.serializable(PartyData::new).copyOnDeath().build());

    public static final Supplier<AttachmentType<FormDataComponent>> FORM_DATA = ATTACHMENT_TYPES.register("form_data",
            () -> AttachmentType.serializable(FormDataComponent::new).build());

    public static final Supplier<AttachmentType<AvatarDataComponent>> AVATAR_DATA = ATTACHMENT_TYPES
            .register("avatar_data", () -> AttachmentType.serializable(AvatarDataComponent::new).copyOnDeath().build());

    public static final Supplier<AttachmentType<HostedComponent>> HOSTED_COMPONENT = ATTACHMENT_TYPES
            .register("hosted_component", () -> AttachmentType.serializable(HostedComponent::new).build());

    public static final Supplier<AttachmentType<PlayerMevoData>> PLAYER_MEVO_DATA = ATTACHMENT_TYPES
            .register("player_mevo_data",
                    () -> AttachmentType.serializable(PlayerMevoData::new).copyOnDeath().build());

    public static final Supplier<AttachmentType<AbilityCooldownComponent>> COOLDOWN_COMPONENT = ATTACHMENT_TYPES
            .register("cooldown_component", () -> AttachmentType.serializable(AbilityCooldownComponent::new).build());

    // copyOnDeath: Toggle-Zustand bleibt nach dem Respawn erhalten.
    public static final Supplier<AttachmentType<ToggleStateComponent>> TOGGLE_STATE = ATTACHMENT_TYPES
            .register("toggle_state",
                    () -> AttachmentType.serializable(ToggleStateComponent::new).copyOnDeath().build());

    public static final Supplier<AttachmentType<SanityComponent>> SANITY = ATTACHMENT_TYPES
            .register("sanity",
                    () -> AttachmentType.serializable(SanityComponent::new).build());
}
