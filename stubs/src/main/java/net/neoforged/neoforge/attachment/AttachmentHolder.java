// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;

// Holds attachments keyed by type; missing data is created from the type's default supplier.
public abstract class AttachmentHolder implements IAttachmentHolder {
    protected final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @Override
    public boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    @Override
    public <T> boolean hasData(AttachmentType<T> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    // Takes over another holder's attachments (on death only those marked copyOnDeath).
    public void copyAttachmentsFrom(AttachmentHolder other, boolean isDeath) {
        other.attachments.forEach((type, value) -> {
            if (!isDeath || type.copyOnDeath()) attachments.put(type, value);
        });
    }
}
