/*
 * Mixin accessor that gives read access to AbstractContainerScreen's leftPos and topPos fields,
 * the screen-space origin of the container panel.
 */
package net.welneno.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the container screen's origin.
 */
@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenAccessor {

    @Accessor("leftPos")
    int welneno$leftPos();

    @Accessor("topPos")
    int welneno$topPos();
}
