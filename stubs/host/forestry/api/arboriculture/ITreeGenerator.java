// Stands in for Forestry 4's tree generator of a species.
package forestry.api.arboriculture;

import com.mojang.authlib.GameProfile;

import forestry.api.world.ITreeGenData;

import net.minecraft.world.World;
import net.minecraft.world.gen.feature.WorldGenerator;
import net.minecraftforge.common.util.ForgeDirection;

public interface ITreeGenerator {
	WorldGenerator getWorldGenerator(ITreeGenData tree);

	void setLogBlock(ITreeGenome genome, World world, int x, int y, int z, ForgeDirection facing);

	void setLeaves(ITreeGenome genome, World world, GameProfile owner, int x, int y, int z, boolean decorative);
}
