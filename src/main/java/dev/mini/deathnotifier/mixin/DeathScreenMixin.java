package dev.mini.deathnotifier.mixin;

import dev.mini.deathnotifier.ChatDeathListener;
import net.minecraft.class_2561;
import net.minecraft.class_418;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_418.class)
public class DeathScreenMixin {

    /**
     * Hands the death screen's message, when it has one, to ChatDeathListener as the screen opens.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(class_2561 message, boolean hardcore, CallbackInfo ci) {
        // The screen can be built with a null message, and then the listener is not called at all.
        if (message != null) {
            ChatDeathListener.onDeathScreen(message.getString());
        }
    }
}
