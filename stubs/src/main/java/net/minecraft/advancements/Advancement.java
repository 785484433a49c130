// Stand-in for Minecraft's net.minecraft.advancements.Advancement.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

/** An advancement: optional parent and display, and criteria that must all be met. */
public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display, Map<String, Criterion<?>> criteria) {

    public static class Builder {
        private Identifier parent;
        private DisplayInfo display;
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();

        public static Builder advancement() {
            return new Builder();
        }

        public Builder parent(AdvancementHolder parent) {
            this.parent = parent.id();
            return this;
        }

        public Builder display(ItemLike icon, Component title, Component description, Identifier background,
                AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            this.display = new DisplayInfo(icon, title, description, Optional.ofNullable(background), type,
                    showToast, announceChat, hidden);
            return this;
        }

        public Builder addCriterion(String name, Criterion<?> criterion) {
            if (criteria.put(name, criterion) != null) throw new IllegalArgumentException("Duplicate criterion " + name);
            return this;
        }

        /**
         * Every criterion ends up required. Unlike vanilla's Builder, this one has no requirements
         * or rewards to set.
         */
        public AdvancementHolder build(Identifier id) {
            if (criteria.isEmpty()) throw new IllegalStateException("Advancement " + id + " has no criteria");
            return new AdvancementHolder(id, new Advancement(Optional.ofNullable(parent), Optional.ofNullable(display),
                    Map.copyOf(criteria)));
        }

        /** Builds it under {@code id} ("namespace:path") and hands it to {@code output}. */
        public AdvancementHolder save(Consumer<AdvancementHolder> output, String id) {
            int colon = id.indexOf(':');
            AdvancementHolder holder = build(colon < 0 ? Identifier.withDefaultNamespace(id)
                    : Identifier.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1)));
            output.accept(holder);
            return holder;
        }
    }
}
