// Stands in for Forestry's leaf tile entity: its owner, its tree and whether it is decorative.
package forestry.arboriculture.tiles;

import com.mojang.authlib.GameProfile;

import forestry.api.arboriculture.ITree;

import net.minecraft.tileentity.TileEntity;

public class TileLeaves extends TileEntity {
	private GameProfile owner;
	private ITree tree;
	private boolean decorative;

	public void setOwner(GameProfile owner) {
		this.owner = owner;
	}

	public GameProfile getOwner() {
		return owner;
	}

	public void setTree(ITree tree) {
		this.tree = tree;
	}

	public ITree getTree() {
		return tree;
	}

	public void setDecorative() {
		decorative = true;
	}

	public boolean isDecorative() {
		return decorative;
	}
}
