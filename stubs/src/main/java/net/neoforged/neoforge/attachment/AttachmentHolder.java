// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentHolder.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

/** Data attachments of one object (Entity extends this): a value per type, created from its default on first get. */
public class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.defaultValue.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }
}
