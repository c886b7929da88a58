// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
