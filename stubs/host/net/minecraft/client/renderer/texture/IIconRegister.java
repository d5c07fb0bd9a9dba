// Stands in for Minecraft's icon register, which registers an icon by name.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.IIcon;

public interface IIconRegister {
	IIcon registerIcon(String name);
}
