// Stands in for Forge's direction.
package net.minecraftforge.common.util;

public enum ForgeDirection {
	/**
	 * Only UP here; Forge's has all six directions and UNKNOWN.
	 */
	UP
}
