// Stands in for Minecraft's player: a position, and the block it stands in.
package net.minecraft.entity.player;

import net.minecraft.util.ChunkCoordinates;

public class EntityPlayer {
	public double posX;
	public double posY;
	public double posZ;

	public ChunkCoordinates getPlayerCoordinates() {
		return new ChunkCoordinates((int) Math.floor(posX), (int) Math.floor(posY), (int) Math.floor(posZ));
	}
}
