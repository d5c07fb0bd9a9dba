// Stands in for Extra Trees' tree species, written against Forestry 3's tree species: an enum of
// species, each made from its uid, leaf type, colour, pollinated colour and sapling type, whose
// generator class is WorldGenDefault unless init gives it Forestry's plum or lemon generator. Each
// species' log is the log block with the species' ordinal as metadata.
package binnie.extratrees.genetics;

import binnie.extratrees.block.ILogType;
import binnie.extratrees.gen.WorldGenDefault;

import forestry.api.arboriculture.IAlleleTreeSpecies;
import forestry.api.genetics.AlleleManager;
import forestry.api.genetics.IMutation;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.util.IIcon;
import net.minecraft.world.gen.feature.WorldGenerator;

public enum ExtraTreeSpecies implements IAlleleTreeSpecies {
	/**
	 * Only three species here, where Extra Trees' enum lists many more.
	 */
	Apple("extratrees.species.apple", LeafType.Normal, 0x7A9A34, 0xC5D96E, SaplingType.Fruit),
	Plum("extratrees.species.plum", LeafType.Normal, 0x58813B, 0x9F4B7A, SaplingType.Fruit),
	Lemon("extratrees.species.lemon", LeafType.Jungle, 0x88AF54, 0xE8D74A, SaplingType.Fruit);

	public enum LeafType {
		Normal, Conifer, Jungle
	}

	public enum SaplingType {
		Default, Fruit;

		public IIcon[] icon;
	}

	private static final Block LOG = new Block();
	private final String uid;
	private final LeafType leafType;
	private final int color;
	private final SaplingType saplingType;
	private Class<? extends WorldGenerator> gen = WorldGenDefault.class;

	ExtraTreeSpecies(String uid, LeafType leafType, int color, int pollinatedColor, SaplingType saplingType) {
		this.uid = uid;
		this.leafType = leafType;
		this.color = color;
		this.saplingType = saplingType;
	}

	public static void init() {
		IAlleleTreeSpecies plum = (IAlleleTreeSpecies) AlleleManager.alleleRegistry.getAllele("forestry.treePlum");
		Plum.gen = plum.getGeneratorClasses()[0];
		IAlleleTreeSpecies lemon = (IAlleleTreeSpecies) AlleleManager.alleleRegistry.getAllele("forestry.treeLemon");
		Lemon.gen = lemon.getGeneratorClasses()[0];
	}

	public ILogType getLog() {
		return (world, x, y, z) -> world.func_147465_d(x, y, z, LOG, ordinal(), 2);
	}

	@Override
	public String getUID() {
		return uid;
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends WorldGenerator>[] getGeneratorClasses() {
		return new Class[] {gen};
	}

	public void registerIcons(IIconRegister register) {
		for (SaplingType type : SaplingType.values())
			type.icon = new IIcon[] {register.registerIcon("extratrees:saplings/" + type.name().toLowerCase() + ".trunk"), register.registerIcon("extratrees:saplings/" + type.name().toLowerCase() + ".leaves")};
	}

	/** How many of the mutation's parents are Extra Trees species. */
	public int getGeneticAdvancement(IMutation mutation) {
		int advancement = 0;
		if (mutation.getAllele0() instanceof ExtraTreeSpecies) advancement++;
		if (mutation.getAllele1() instanceof ExtraTreeSpecies) advancement++;
		return advancement;
	}
}
