// Stands in for Minecraft's block coordinates.
package net.minecraft.util;

public class ChunkCoordinates {
	public int posX;
	public int posY;
	public int posZ;

	public ChunkCoordinates(int x, int y, int z) {
		posX = x;
		posY = y;
		posZ = z;
	}
}
