// Stand-in for Minecraft's Player (net.minecraft.world.entity.player): a player with profile, inventory, abilities and game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    protected GameType gameMode = GameType.SURVIVAL;
    /**
     * Fixed at 4 here, unlike Minecraft, where a player's permission level comes from the server's
     * operator list.
     */
    protected int permissionLevel = 4;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.id();
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory);
        gameMode.updatePlayerAbilities(abilities);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public GameType gameMode() { return gameMode; }

    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }

    public int getPermissionLevel() { return permissionLevel; }

    public boolean canUseGameMasterBlocks() { return abilities.instabuild && permissionLevel >= 2; }

    @Override
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    /** How far the player reaches blocks: 4.5, half a block more in creative. */
    public double blockInteractionRange() { return isCreative() ? 5.0 : 4.5; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        // The off hand always gives an empty stack in this stub, unlike Minecraft, which returns
        // the off-hand slot.
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : ItemStack.EMPTY;
    }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public void onUpdateAbilities() {
    }

    @Override
    public float getBbWidth() { return 0.6f; }

    @Override
    public float getBbHeight() { return crouching() ? 1.5f : 1.8f; }

    @Override
    public float getEyeHeight() { return crouching() ? 1.27f : 1.62f; }

    private boolean crouching() { return isShiftKeyDown() && !abilities.flying; }
}
