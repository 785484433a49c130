// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

/** How an advancement is shown: icon, texts, tab background, frame, toast/chat/hidden flags. */
public record DisplayInfo(ItemLike icon, Component title, Component description, Optional<Identifier> background,
        AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
}
