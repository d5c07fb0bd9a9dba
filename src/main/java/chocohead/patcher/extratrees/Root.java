/*
 * Root is a launch-time class transformer that rewrites chosen Extra Trees classes so they work
 * against Forestry's current API and Binnie's own helpers. transform matches transformedName
 * against a fixed set of class names and hands the raw bytes to one private handler; every other
 * class comes back unchanged. Handlers use two patterns. One drops named methods through a
 * ClassNode visitor, writes replacement methods into a ClassWriter, and then replays the rest of
 * the class into it. The other reads the whole class and edits its instruction lists in place,
 * finding spots by opcode, owner, name, descriptor, frame type or debug line marker. ClassWriter
 * is built with flag 0, so every inserted frame and visitMaxs value is written by hand and must
 * match the emitted code.
 */
package chocohead.patcher.extratrees;

import binnie.extratrees.block.IPlankType;
import binnie.extratrees.block.WoodManager;

import chocohead.patcher.BinniePatcher;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Holds no fields, so handlers share no state between calls and the launcher may call transform in
 * any order.
 */
public final class Root implements IClassTransformer {

	/**
	 * The name checks use transformedName rather than name, so they match the mapped class names,
	 * with inner classes spelled with '$'. The first match returns, so each class gets at most one
	 * handler.
	 */
	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass) {
		// Make Extra Tree's Forestry planks and fences come from Forestry's own items
		if (transformedName.equals("binnie.extratrees.block.PlankType$ForestryPlanks"))
			return fixPlankGetting(basicClass);
		// Give Extra Tree's Species the generator and leaf/germling icon methods
		if (transformedName.equals("binnie.extratrees.genetics.ExtraTreeSpecies"))
			return patchTreeSpecies(basicClass);
		// Point Extra Tree's fruit gene at the moved AlleleTreeSpecies
		if (transformedName.equals("binnie.extratrees.genetics.ExtraTreeFruitGene"))
			return patchFruitGene(basicClass);
		// Update Extra Tree's Mutation method descriptors
		if (transformedName.equals("binnie.extratrees.genetics.ExtraTreeMutation"))
			return patchTreeMutation(basicClass);
		// Alter Extra Tree's Tree Species (Database) page to use the new leaf icon and wood log getters
		if (transformedName.equals("binnie.craftgui.extratrees.dictionary.PageSpeciesTreeGenome"))
			return patchTreeSpeciesPage(basicClass);
		// Alter Extra Tree's Machine renderer to use Forestry's tank render info
		if (transformedName.equals("binnie.extratrees.machines.MachineRendererForestry"))
			return patchMachineRenderer(basicClass);
		// Add a null check to Extra Tree's Lumbermill plank lookup
		if (transformedName.equals("binnie.extratrees.machines.Lumbermill"))
			return patchLumbermill(basicClass);
		// Alter Extra Tree's Dictionary to show the mystery planks
		if (transformedName.equals("binnie.craftgui.extratrees.dictionary.WindowArboristDatabase$3"))
			return patchMissingPlanks(basicClass);
		
		// Replace Extra Tree's item pre-initialisation
		if (transformedName.equals("binnie.extratrees.item.ModuleItems"))
			return hushForge(basicClass);
		// Remove part of Extra Tree's block pre-initialisation
		if (transformedName.equals("binnie.extratrees.block.ModuleBlocks"))
			return hushForestry(basicClass);
		// Make Forestry logs use Forestry's wood types
		if (transformedName.equals("binnie.extratrees.block.ILogType$ForestryLog"))
			return fixLogGetting(basicClass);
		// Give the placed door's upper block the item's metadata and placement callbacks
		if (transformedName.equals("binnie.extratrees.block.ItemETDoor"))
			return fixDoorDrops(basicClass);
		// Make ExtraTrees fences connect using Forestry's valid fence list
		if (transformedName.equals("binnie.extratrees.block.decor.BlockFence"))
			return patchFences(basicClass);
		// Any class not listed passes through as the same array, untouched.
		return basicClass;
	}
	
	/**
	 * Gives a stack of every registered plank type
	 */
	public static Collection getMysteryPlanks() {
		// Called only from the bytecode that patchMissingPlanks injects, through the descriptor
		// ()Ljava/util/Collection;, so this method must stay public, static and raw-typed. The
		// list is pre-sized to the plank count and holds one stack per registered type in
		// WoodManager's iteration order. For example, three registered plank types give three
		// stacks, and none give an empty list.
		ArrayList<ItemStack> out = new ArrayList<ItemStack>(WoodManager.getAllPlankTypes().size());
		for (IPlankType plank : WoodManager.getAllPlankTypes())
			out.add(plank.getStack());
		return out;
	}
	
	/**
	 * Rewrites PlankType$ForestryPlanks so getStack and getFence return Forestry's own items. Each
	 * stack has size 1 and damage equal to the enum constant's ordinal, so the constant with
	 * ordinal 4 yields new ItemStack(planks item, 1, 4).
	 */
	private byte[] fixPlankGetting(byte[] basicClass) {
		// Returning null from visitMethod makes the reader skip the original bodies, so the node
		// never holds a second method with the same name when the new ones are written.
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			//Remove the original get methods
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				// Methods are dropped by name alone, so any overload of getStack or getFence,
				// whatever its descriptor, is removed as well.
				if (name.equals("getStack") || name.equals("getFence")) return null;
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);
		
		// Flag 0 means ASM computes neither frames nor max values. The two straight-line methods
		// below need no frames, but each visitMaxs must be exact.
		ClassWriter writer = new ClassWriter(0);
		
		//Add new method getStack returning Forestry's planks
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getStack", "()Lnet/minecraft/item/ItemStack;", null, null);
		// The new methods go into the writer first; node.accept later replays the surviving fields
		// and methods into the same writer.
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "net/minecraft/item/ItemStack");
		method.visitInsn(Opcodes.DUP);
		// Mods.Forestry.item("planks") resolves Forestry's item by name each time getStack runs,
		// not when the class is patched.
		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/core/Mods", "Forestry", "Lbinnie/core/Mods$Mod;");
		method.visitLdcInsn("planks");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/Mods$Mod", "item", "(Ljava/lang/String;)Lnet/minecraft/item/Item;", false);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		// The damage comes from this.ordinal(), so reordering the ForestryPlanks constants changes
		// which Forestry plank or fence each one returns.
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extratrees/block/PlankType$ForestryPlanks", "ordinal", "()I", false);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/item/ItemStack", "<init>", "(Lnet/minecraft/item/Item;II)V", false);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/block/PlankType$ForestryPlanks;", null, start, end, 0);
		// Max stack 5 is reached just before the constructor call: the new ItemStack, its DUP, the
		// Item, the count 1 and the ordinal. The one local is this.
		method.visitMaxs(5, 1);
		method.visitEnd();
		
		//Add new method getFence returning Forestry's fences
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getFence", "()Lnet/minecraft/item/ItemStack;", null, null);
		// getFence has the same shape as getStack but uses the "fences" item, so both rely on the
		// same ordinal-to-damage mapping.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "net/minecraft/item/ItemStack");
		method.visitInsn(Opcodes.DUP);
		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/core/Mods", "Forestry", "Lbinnie/core/Mods$Mod;");
		method.visitLdcInsn("fences");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/Mods$Mod", "item", "(Ljava/lang/String;)Lnet/minecraft/item/Item;", false);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extratrees/block/PlankType$ForestryPlanks", "ordinal", "()I", false);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/item/ItemStack", "<init>", "(Lnet/minecraft/item/Item;II)V", false);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/block/PlankType$ForestryPlanks;", null, start, end, 0);
		method.visitMaxs(5, 1);
		method.visitEnd();
		
		// This replays only what the filtering visitor kept; the two new methods are already in
		// the writer.
		node.accept(writer);
		BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.block.PlankType$ForestryPlanks");
		return writer.toByteArray();
	}
	
	/**
	 * Makes ExtraTreeSpecies serve Forestry's leaf and germling icon interfaces. It edits init,
	 * getGeneticAdvancement, the constructors and registerIcons in place, adds the fields
	 * polColour and pollenIcons, and writes getGenerator, getLeafColour, getLeafIcon and
	 * getGermlingIcon. Only the init branch logs an outcome.
	 */
	private byte[] patchTreeSpecies(byte[] basicClass) {
		// getGenerator and getGermlingIcon are dropped while reading so that the versions written
		// below are the only ones. getLeafColour and getLeafIcon are added without any drop.
		ClassNode node = new ClassNode(Opcodes.ASM5) { 
			//Remove the methods that are replaced below
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if (name.equals("getGenerator") || name.equals("getGermlingIcon")) return null;
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		
		//Enforce the Leaf interfaces on the base class for Lemon and Plum
		node.interfaces.add("forestry/api/arboriculture/ILeafIconProvider");
		// The interface names are appended to the node, so the written class declares both; the
		// methods they need are written further down.
		node.interfaces.add("forestry/api/arboriculture/IGermlingIconProvider");
		
		for (MethodNode method : node.methods) {
			if (method.name.equals("init")) {
				//Replace the generator class lookups with the Plum and Lemon generators directly
				ArrayList<MethodInsnNode> fix = new ArrayList<MethodInsnNode>();
				// Collects, in instruction order, every interface call named getGeneratorClasses
				// with a no-argument Class[] descriptor.
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode)n).itf && ((MethodInsnNode)n).name.equals("getGeneratorClasses") && ((MethodInsnNode)n).desc.equals("()[Ljava/lang/Class;"))
						fix.add((MethodInsnNode) n);
				}
				// Exactly two matches are required. Any other count leaves init untouched, prints
				// the list to standard out and logs a warning.
				if (fix.size() == 2) {
					for (MethodInsnNode n : fix) {
						// For each call, the two nodes after it and the one before it are removed,
						// and the call itself is then replaced by a class constant. These removals
						// assume init keeps its original instruction shape around each call.
						method.instructions.remove(n.getNext());
						method.instructions.remove(n.getNext());
						method.instructions.remove(n.getPrevious());
						// Once the removals are done, the node seven steps back must be an LDC. A
						// string equal to forestry.treePlum selects WorldGenPlum.class; any other
						// constant selects WorldGenLemon.class.
						if (((LdcInsnNode)n.getPrevious().getPrevious().getPrevious().getPrevious().getPrevious().getPrevious().getPrevious()).cst.equals("forestry.treePlum"))
							method.instructions.set(n, new LdcInsnNode(Type.getType("Lforestry/arboriculture/worldgen/WorldGenPlum;")));
						else
							method.instructions.set(n, new LdcInsnNode(Type.getType("Lforestry/arboriculture/worldgen/WorldGenLemon;")));
					}
					BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.genetics.ExtraTreeSpecies");
				} else {
					System.out.println("Drat, we've been careless. Length was " + fix);
					BinniePatcher.Patcher.logger.warn("Error in transforming binnie.extratrees.genetics.ExtraTreeSpecies");
				}
			} else if (method.name.equals("getGeneticAdvancement")) {
				//Patch in correct species to check the alleles for when using the Genetic Advancement method
				ArrayList<MethodInsnNode> fix = new ArrayList<MethodInsnNode>();
				// Retypes the getAllele0 and getAllele1 interface calls so they link against
				// accessors that return IAlleleSpecies. The size check only guards the loop.
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode)n).itf && (((MethodInsnNode)n).name.equals("getAllele0") || ((MethodInsnNode)n).name.equals("getAllele1")) && ((MethodInsnNode)n).desc.equals("()Lforestry/api/genetics/IAllele;"))
						fix.add((MethodInsnNode) n);
				}
				if (fix.size() > 0)
					for (MethodInsnNode n : fix)
						n.desc = "()Lforestry/api/genetics/IAlleleSpecies;";
				break;
			} else if (method.name.equals("<init>")) {
				//Store the pollinated leaf colour before each return
				for (AbstractInsnNode n = method.instructions.getLast(); n != null; n = n.getPrevious()) {
					// The walk runs backwards from the last node, so inserting before a RETURN
					// never adds nodes to the part still to be visited. Every RETURN in every
					// constructor gets its own copy of the store.
					if (n.getType() == AbstractInsnNode.INSN && n.getOpcode() == Opcodes.RETURN) {
						InsnList l = new InsnList();
						l.add(new VarInsnNode(Opcodes.ALOAD, 0));
						// Copies the int in local slot 6 into polColour, so each constructor must
						// still hold that value in slot 6 at each of its returns.
						l.add(new VarInsnNode(Opcodes.ILOAD, 6));
						l.add(new FieldInsnNode(Opcodes.PUTFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "polColour", "I"));
						method.instructions.insertBefore(n, l);
					}
				}
			} else if (method.name.equals("registerIcons")) {
				//Register the pollen icons
				InsnList l = new InsnList();
				// Builds a two-element IIcon array in pollenIcons. Index 0 is filled with the
				// texture registered as germlings/pollen.0 and index 1 with germlings/pollen.1,
				// both through the IIconRegister in slot 1.
				l.add(new VarInsnNode(Opcodes.ALOAD, 0));
				l.add(new InsnNode(Opcodes.ICONST_2));
				l.add(new TypeInsnNode(Opcodes.ANEWARRAY, "net/minecraft/util/IIcon"));
				l.add(new FieldInsnNode(Opcodes.PUTFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "pollenIcons", "[Lnet/minecraft/util/IIcon;"));
				l.add(new VarInsnNode(Opcodes.ALOAD, 0));
				l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "pollenIcons", "[Lnet/minecraft/util/IIcon;"));
				l.add(new InsnNode(Opcodes.ICONST_0));
				l.add(new VarInsnNode(Opcodes.ALOAD, 1));
				l.add(new LdcInsnNode("germlings/pollen.0"));
				l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "forestry/core/render/TextureManager", "registerTex", "(Lnet/minecraft/client/renderer/texture/IIconRegister;Ljava/lang/String;)Lnet/minecraft/util/IIcon;", false));
				l.add(new InsnNode(Opcodes.AASTORE));
				l.add(new VarInsnNode(Opcodes.ALOAD, 0));
				l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "pollenIcons", "[Lnet/minecraft/util/IIcon;"));
				l.add(new InsnNode(Opcodes.ICONST_1));
				l.add(new VarInsnNode(Opcodes.ALOAD, 1));
				l.add(new LdcInsnNode("germlings/pollen.1"));
				l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "forestry/core/render/TextureManager", "registerTex", "(Lnet/minecraft/client/renderer/texture/IIconRegister;Ljava/lang/String;)Lnet/minecraft/util/IIcon;", false));
				l.add(new InsnNode(Opcodes.AASTORE));
				// The block is inserted after the method's second node, ahead of the original
				// body, so the array exists before anything else registerIcons does.
				method.instructions.insert(method.instructions.getFirst().getNext(), l);
			}
		}
		
		// Both added fields are private and are set only by the injected code: polColour by the
		// constructors and pollenIcons by registerIcons. The one branch written below carries its
		// own F_SAME frame because flag 0 computes none.
		ClassWriter writer = new ClassWriter(0);
		//Add hook fields
		FieldVisitor field = writer.visitField(Opcodes.ACC_PRIVATE, "polColour", "I", null, null);
		field.visitEnd();
		// The runtime-visible SideOnly(CLIENT) annotation marks pollenIcons as client-only,
		// matching the annotation on getGermlingIcon, which is its only reader.
		AnnotationVisitor annotations = writer.visitField(Opcodes.ACC_PRIVATE, "pollenIcons", "[Lnet/minecraft/util/IIcon;", null, null).visitAnnotation("Lcpw/mods/fml/relauncher/SideOnly;", true);
		annotations.visitEnum("value", "Lcpw/mods/fml/relauncher/Side;", "CLIENT");
		annotations.visitEnd();
		
		//Add getGenerator wrapping the generator class in a GeneratorPatcher
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getGenerator", "()Lforestry/api/arboriculture/ITreeGenerator;", null, null);
		// Returns a new GeneratorPatcher that wraps the species' gen Class on every call; the
		// object is not cached.
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "chocohead/patcher/extratrees/GeneratorPatcher");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		// gen must be a Class-typed field on ExtraTreeSpecies, because GeneratorPatcher's
		// constructor is linked as taking a Class.
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "gen", "Ljava/lang/Class;");
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "chocohead/patcher/extratrees/GeneratorPatcher", "<init>", "(Ljava/lang/Class;)V", false);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/genetics/ExtraTreeSpecies;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();
		
		//Add getLeafColour returning the species colour
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getLeafColour", "(Z)I", null, null);
		// Returns color whatever the boolean argument is, so pollinated and unpollinated leaves
		// report the same colour. Max locals 2 covers this and the boolean.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "color", "I");
		method.visitInsn(Opcodes.IRETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/genetics/ExtraTreeSpecies;", null, start, end, 0);
		method.visitMaxs(1, 2);
		method.visitEnd();
		
		//Add getLeafIcon using the species and pollinated colours
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getLeafIcon", "(ZZ)Lnet/minecraft/util/IIcon;", null, null);
		// Asks TreeManager.treeFactory for a leaf icon provider built from a Forestry leaf type
		// and two colours, then returns that provider's icon for the pollinated and fancy flags in
		// slots 1 and 2.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/arboriculture/TreeManager", "treeFactory", "Lforestry/api/arboriculture/ITreeFactory;");
		// The Forestry leaf type is chosen by position, as
		// EnumLeafType.values()[leafType.ordinal()]. A LeafType with ordinal 2 maps to the third
		// EnumLeafType, so both enums must keep matching order, and an ordinal past the end throws
		// ArrayIndexOutOfBoundsException.
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "forestry/api/arboriculture/EnumLeafType", "values", "()[Lforestry/api/arboriculture/EnumLeafType;", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "leafType", "Lbinnie/extratrees/genetics/ExtraTreeSpecies$LeafType;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extratrees/genetics/ExtraTreeSpecies$LeafType", "ordinal", "()I", false);
		method.visitInsn(Opcodes.AALOAD);
		// The first Color wraps color and the second wraps polColour. polColour holds the JVM
		// default of zero until a constructor's injected store runs.
		method.visitTypeInsn(Opcodes.NEW, "java/awt/Color");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "color", "I");
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/awt/Color", "<init>", "(I)V", false);
		method.visitTypeInsn(Opcodes.NEW, "java/awt/Color");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "polColour", "I");
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/awt/Color", "<init>", "(I)V", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/arboriculture/ITreeFactory", "getLeafIconProvider", "(Lforestry/api/arboriculture/EnumLeafType;Ljava/awt/Color;Ljava/awt/Color;)Lforestry/api/arboriculture/ILeafIconProvider;", true);
		method.visitVarInsn(Opcodes.ILOAD, 1);
		method.visitVarInsn(Opcodes.ILOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/arboriculture/ILeafIconProvider", "getIcon", "(ZZ)Lnet/minecraft/util/IIcon;", true);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/genetics/ExtraTreeSpecies;", null, start, end, 0);
		method.visitLocalVariable("pollinated", "Z", null, start, end, 1);
		method.visitLocalVariable("fancy", "Z", null, start, end, 2);
		// Max stack 6 is reached while the second Color is built: the factory, the leaf type, the
		// first Color, the new Color, its DUP and this.
		method.visitMaxs(6, 3);
		method.visitEnd();
		
		//Add getGermlingIcon, using the pollen icons for pollen and the sapling icons otherwise
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getGermlingIcon", "(Lforestry/api/arboriculture/EnumGermlingType;I)Lnet/minecraft/util/IIcon;", null, null);
		// Pollen uses the injected pollenIcons array; every other germling type falls back to
		// saplingType.icon. Both are indexed by renderPass. For example, POLLEN with pass 1
		// returns the germlings/pollen.1 icon, and a sapling with pass 0 returns
		// saplingType.icon[0].
		annotations = method.visitAnnotation("Lcpw/mods/fml/relauncher/SideOnly;", true);
		annotations.visitEnum("value", "Lcpw/mods/fml/relauncher/Side;", "CLIENT");
		annotations.visitEnd();
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/arboriculture/EnumGermlingType", "POLLEN", "Lforestry/api/arboriculture/EnumGermlingType;");
		Label notPollen = new Label();
		// Enum constants are singletons, so a reference comparison with IF_ACMPNE is enough to
		// tell POLLEN from the other types.
		method.visitJumpInsn(Opcodes.IF_ACMPNE, notPollen);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "pollenIcons", "[Lnet/minecraft/util/IIcon;");
		method.visitVarInsn(Opcodes.ILOAD, 2);
		method.visitInsn(Opcodes.AALOAD);
		method.visitInsn(Opcodes.ARETURN);
		method.visitLabel(notPollen);
		// The jump target needs a stack map frame because the writer computes none. F_SAME states
		// that the locals match method entry and the stack is empty.
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "saplingType", "Lbinnie/extratrees/genetics/ExtraTreeSpecies$SaplingType;");
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies$SaplingType", "icon", "[Lnet/minecraft/util/IIcon;");
		method.visitVarInsn(Opcodes.ILOAD, 2);
		method.visitInsn(Opcodes.AALOAD);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/genetics/ExtraTreeSpecies;", null, start, end, 0);
		method.visitLocalVariable("type", "Lforestry/api/arboriculture/EnumGermlingType;", null, start, end, 1);
		method.visitLocalVariable("renderPass", "I", null, start, end, 2);
		method.visitMaxs(2, 3);
		method.visitEnd();
		
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Drops getGenerator and writes a replacement that loads the gen field and returns it
	 * directly, with max stack and locals of one.
	 */
	private byte[] patchTreeGenerator(byte[] basicClass) {
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			//Remove generator
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if (name.equals("getGenerator")) return null;
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);
		
		ClassWriter writer = new ClassWriter(0);
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getGenerator", "()Lforestry.api.arboriculture.ITreeGenerator;", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extratrees/genetics/ExtraTreeSpecies", "gen", "Ljava/lang/Class;");
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/genetics/ExtraTreeSpecies;", null, start, end, 0);
		method.visitMaxs(1, 1);
		method.visitEnd();
		node.accept(writer);
		
		BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.genetics.ExtraTreeSpecies$ExtraTreeSpecies");
		return writer.toByteArray();
	}
	
	/**
	 * Retargets init at AlleleTreeSpecies in the alleles package. Every call owned by the old
	 * class gets the new owner and one fixed descriptor, and every type instruction naming the old
	 * class is renamed.
	 */
	private byte[] patchFruitGene(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			if (method.name.equals("init")) {
				//Point the AlleleTreeSpecies references at its new package
				ArrayList<MethodInsnNode> fix = new ArrayList<MethodInsnNode>();
				ArrayList<TypeInsnNode> altfix = new ArrayList<TypeInsnNode>();
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode)n).owner.equals("forestry/arboriculture/genetics/AlleleTreeSpecies"))
						fix.add((MethodInsnNode) n);
					else if (n.getType() == AbstractInsnNode.TYPE_INSN && ((TypeInsnNode)n).desc.equals("forestry/arboriculture/genetics/AlleleTreeSpecies"))
						altfix.add((TypeInsnNode) n);
				}
				// Both kinds of reference must be present. If either list is empty, nothing is
				// changed and only a warning is logged.
				if (fix.size() > 0 && altfix.size() > 0) {
					for (MethodInsnNode n : fix) {
						n.owner = "forestry/arboriculture/genetics/alleles/AlleleTreeSpecies";
						// One descriptor is applied to every matched call, which presumes each
						// call takes an IFruitFamily and returns the species.
						n.desc = "(Lforestry/api/genetics/IFruitFamily;)Lforestry/arboriculture/genetics/alleles/AlleleTreeSpecies;";
					}
					for (TypeInsnNode n : altfix) n.desc = "forestry/arboriculture/genetics/alleles/AlleleTreeSpecies";
					BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.genetics.ModuleGenetics");
				} else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.extratrees.genetics.ModuleGenetics");
				break;
			}
		}
		
		// Only owners and descriptors are renamed and no instructions are added, so the original
		// max values still apply when written with flag 0.
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Changes the declared descriptors of ExtraTreeMutation's own getAllele0, getAllele1 and
	 * getChance, not the descriptors of calls to them, so these methods line up with the
	 * signatures they are now expected to have.
	 */
	private byte[] patchTreeMutation(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		
		// Only the allele getters set fixed, so retyping getChance alone still ends in the
		// warning.
		boolean fixed = false;
		for (MethodNode method : node.methods) {
			//Update the descriptors of the allele getters and getChance
			if (method.name.equals("getAllele0") || method.name.equals("getAllele1")) {
				method.desc = "()Lforestry/api/genetics/IAlleleSpecies;";
				fixed = true;
			} else if (method.name.equals("getChance")) {
				// getChance now takes a World, three ints, two IAlleleTreeSpecies and two
				// ITreeGenome. The body is kept as read, so its use of those slots must already
				// suit the new parameter types.
				method.desc = "(Lnet/minecraft/world/World;IIILforestry/api/arboriculture/IAlleleTreeSpecies;Lforestry/api/arboriculture/IAlleleTreeSpecies;Lforestry/api/arboriculture/ITreeGenome;Lforestry/api/arboriculture/ITreeGenome;)F";
			}
		}
		
		if (fixed) BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.genetics.ExtraTreeMutation");
		else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.extratrees.genetics.ExtraTreeMutation");
		
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	private byte[] patchTreeSpeciesPage(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			//Alter the species page handler
			if (method.name.equals("onValueChanged")) {
				//Print the caught exception
				InsnList li = new InsnList();
				// The local named e gets a new start label placed at the inserted code, so its
				// debug range begins where printStackTrace reads it.
				LabelNode newStart = new LabelNode();
				for (LocalVariableNode v : method.localVariables)
					if (v.name.equals("e")) v.start = newStart;
				li.add(newStart);
				// Slot 20 must hold the caught exception at the insertion point, six nodes past
				// the end label of the first try-catch block. Any change to the handler's shape
				// moves that point.
				li.add(new VarInsnNode(Opcodes.ALOAD, 20));
				li.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Exception", "printStackTrace", "()V", false));
				method.instructions.insert(method.tryCatchBlocks.get(0).end.getNext().getNext().getNext().getNext().getNext().getNext(), li);
				
				//Replace the leaf icon and wood log lookups
				ArrayList<AbstractInsnNode> flatten = new ArrayList<AbstractInsnNode>();
				ArrayList<AbstractInsnNode> flattenLog = new ArrayList<AbstractInsnNode>();
				MethodInsnNode patchHook = null;
				boolean collecting = false, collectingLog = false;
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 76) collecting = true;
					else if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 78) collecting = false;
					else if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode)n).itf && ((MethodInsnNode)n).desc.equals("(Lforestry/api/arboriculture/ITree;)I")) patchHook = (MethodInsnNode) n;
					else if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 99) collectingLog = true;
					else if (collectingLog && n.getType() == AbstractInsnNode.FRAME && ((FrameNode)n).type == Opcodes.F_SAME1) break;
					
					if (collecting) flatten.add(n);
					else if (collectingLog) flattenLog.add(n);
				}
				
				// All three finds are required. Otherwise the lookups stay as they are, although
				// the printStackTrace block above has already been inserted.
				if (flatten.size() > 0 && flattenLog.size() > 0 && patchHook != null) {
					// The node just before the call must be the one that pushes its single ITree
					// argument. That node becomes the constant false, and the descriptor becomes
					// (Z)I.
					method.instructions.set(patchHook.getPrevious(), new InsnNode(Opcodes.ICONST_0));
					patchHook.desc = "(Z)I";
					
					// The first collected node is the line marker itself. It is kept as an anchor
					// while the rest are removed, the new code is inserted after it, and then the
					// marker is removed too.
					LineNumberNode start = (LineNumberNode) flatten.get(0);
					flatten.remove(0);
					for (AbstractInsnNode n : flatten)
						method.instructions.remove(n);
					
					InsnList l = new InsnList();
					// Calls getLeafIcon(false, false) on the species in slot 5 and stores the
					// result in slot 17, where the following code expects the leaf icon.
					l.add(new VarInsnNode(Opcodes.ALOAD, 5));
					l.add(new InsnNode(Opcodes.ICONST_0));
					l.add(new InsnNode(Opcodes.ICONST_0));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/arboriculture/IAlleleTreeSpecies", "getLeafIcon", "(ZZ)Lnet/minecraft/util/IIcon;", true));
					l.add(new VarInsnNode(Opcodes.ASTORE, 17));
					
					method.instructions.insert(start, l);
					method.instructions.remove(start);
					
					start = (LineNumberNode) flattenLog.get(0);
					flattenLog.remove(0);
					for (AbstractInsnNode n : flattenLog)
						method.instructions.remove(n);
					
					// l is empty again here, because InsnList.insert moves its nodes out, so this
					// builds a fresh sequence. It adds an F_SAME frame and then calls
					// FakeWorld.getWoodLog on the genome in slot 4, leaving the ItemStack on the
					// stack for the code that followed the removed lookup.
					l.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
					l.add(new VarInsnNode(Opcodes.ALOAD, 4));
					l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/binniecore/FakeWorld", "getWoodLog", "(Lforestry/api/arboriculture/ITreeGenome;)Lnet/minecraft/item/ItemStack;", false));
					method.instructions.insert(start, l);
					method.instructions.remove(start);
					
					BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.craftgui.extratrees.dictionary.PageSpeciesTreeGenome");
				} else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.craftgui.extratrees.dictionary.PageSpeciesTreeGenome");
				break;
			}
		}
		
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Moves MachineRendererForestry onto Forestry's TankRenderInfo render call. loadMethod looks
	 * the method up with TankRenderInfo parameter types and makes it accessible, while
	 * renderMachine passes TankRenderInfo.EMPTY instead of boxed integers and casts its target to
	 * RenderMachine. ok records each half, and both halves must succeed for the success log.
	 */
	private byte[] patchMachineRenderer(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		// Replaces the generic signature of the first declared field, so this relies on that field
		// staying first in the class.
		node.fields.get(0).signature = "Ljava/lang/String;Ljava/lang/String;Lforestry/core/render/RenderMachine;";
		boolean[] ok = {false, false};
		for (MethodNode method : node.methods) {
			//Look up the render method with TankRenderInfo parameters and make it accessible
			if (method.name.equals("loadMethod")) {
				ArrayList<FieldInsnNode> fix = new ArrayList<FieldInsnNode>();
				// This is the same printStackTrace insertion as on the species page. Here slot 3
				// must hold the caught exception six nodes past the end of the first try block.
				LabelNode newStart = new LabelNode();
				for (LocalVariableNode v : method.localVariables)
					if (v.name.equals("e")) v.start = newStart;
				InsnList l = new InsnList();
				l.add(newStart);
				l.add(new VarInsnNode(Opcodes.ALOAD, 3));
				l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Exception", "printStackTrace", "()V", false));
				method.instructions.insert(method.tryCatchBlocks.get(0).end.getNext().getNext().getNext().getNext().getNext().getNext(), l);
				
				// Integer.TYPE loads are gathered as parameter types to replace. The scan stops at
				// the first getMethod call, so only loads before that call are collected.
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (n.getType() == AbstractInsnNode.FIELD_INSN && ((FieldInsnNode)n).owner.equals("java/lang/Integer") && ((FieldInsnNode)n).name.equals("TYPE"))
						fix.add((FieldInsnNode) n);
					else if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode)n).name.equals("getMethod")) {
						// setAccessible(true) goes after the node that follows getMethod, which
						// must be the store into renderMethod, so the static field is set before
						// it is read. The call is then renamed to getDeclaredMethod, which also
						// finds non-public methods declared on the class itself; that is why
						// accessibility is forced.
						l = new InsnList();
						l.add(new FieldInsnNode(Opcodes.GETSTATIC, "binnie/extratrees/machines/MachineRendererForestry", "renderMethod", "Ljava/lang/reflect/Method;"));
						l.add(new InsnNode(Opcodes.ICONST_1));
						l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "setAccessible", "(Z)V", false));
						method.instructions.insert(n.getNext(), l);
						((MethodInsnNode)n).name = "getDeclaredMethod";
						break;
					}
				}
				if (fix.size() > 0) {
					// Each int.class parameter type becomes TankRenderInfo.class, keeping the
					// parameter count unchanged.
					for (FieldInsnNode n : fix)
						method.instructions.set(n, new LdcInsnNode(Type.getType("Lforestry/core/render/TankRenderInfo;")));
					ok[0] = true;
				}
			} else if (method.name.equals("renderMachine")) {
				ArrayList<MethodInsnNode> fix = new ArrayList<MethodInsnNode>();
				IntInsnNode marker = null;
				InsnList l = new InsnList();
				LabelNode newStart = new LabelNode();
				for (LocalVariableNode v : method.localVariables)
					if (v.name.equals("e")) v.start = newStart;
				l.add(newStart);
				l.add(new VarInsnNode(Opcodes.ALOAD, 8));
				l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Exception", "printStackTrace", "()V", false));
				method.instructions.insert(method.tryCatchBlocks.get(0).end.getNext().getNext().getNext().getNext().getNext().getNext(), l);
				
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					// Collects every Integer.valueOf call and keeps the last BIPUSH with operand 6
					// as the place for the cast.
					if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode)n).owner.equals("java/lang/Integer") && ((MethodInsnNode)n).name.equals("valueOf"))
						fix.add((MethodInsnNode) n);
					else if (n.getType() == AbstractInsnNode.INT_INSN && n.getOpcode() == Opcodes.BIPUSH && ((IntInsnNode)n).operand == 6)
						marker = (IntInsnNode) n;
				}
				if (fix.size() > 0 && marker != null) {
					// The CHECKCAST goes just before the BIPUSH 6, so whatever reference is on top
					// of the stack at that point is checked and typed as RenderMachine.
					method.instructions.insertBefore(marker, new TypeInsnNode(Opcodes.CHECKCAST, "forestry/core/render/RenderMachine"));
					for (MethodInsnNode n : fix) {
						// Removing the node before each valueOf drops the int it boxed. GETSTATIC
						// then pushes TankRenderInfo.EMPTY in the same stack position, one
						// reference for one reference.
						method.instructions.remove(n.getPrevious());
						method.instructions.set(n, new FieldInsnNode(Opcodes.GETSTATIC, "forestry/core/render/TankRenderInfo", "EMPTY", "Lforestry/core/render/TankRenderInfo;"));
					}
					ok[1] = true;
				}
				break;
			}
		}
		if (ok[0] && ok[1]) BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.machines.MachineRendererForestry");
		else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.extratrees.machines.MachineRendererForestry");
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Adds a null branch to getPlankProduct at the first int-operand instruction with operand 6.
	 * The reference on the stack there is tested: a null jumps to the label two nodes after that
	 * instruction, and otherwise slot 1 is loaded before the instruction runs.
	 */
	private byte[] patchLumbermill(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			//Add a null check to the plank getter
			if (method.name.equals("getPlankProduct")) {
				boolean flag = false;
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					// INT_INSN nodes are BIPUSH, SIPUSH or NEWARRAY, so the cast holds and the
					// first one whose operand is 6 is chosen.
					if (n.getType() == AbstractInsnNode.INT_INSN && ((IntInsnNode)n).operand == 6) {
						// An F_SAME frame is added after the third node following the match to
						// describe the state at the new branch. The frame goes in first, while the
						// match's neighbours are still the original ones.
						method.instructions.insert(n.getNext().getNext().getNext(), new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
						// Both inserts land directly before the match, so the final order is
						// IFNULL, then ALOAD 1, then the matched instruction. The jump target is
						// read from the match's neighbours, which the frame insert above leaves in
						// place.
						method.instructions.insertBefore(n, new JumpInsnNode(Opcodes.IFNULL, (LabelNode) n.getNext().getNext()));
						method.instructions.insertBefore(n, new VarInsnNode(Opcodes.ALOAD, 1));
						flag = true;
						break;
					}
				}
				if (flag) BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.machines.Lumbermill");
				else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.extratrees.machines.Lumbermill");
				break;
			}
		}
		
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Prefixes onValueChanged with a trace. It prints the display name of the ItemStack in slot 1
	 * and then the stack trace of a fresh Throwable, so each call shows both the value and the
	 * caller that passed it. Success is logged as soon as the method is found.
	 */
	private byte[] patchPlankPage(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			//Add a log of planks received and the stack trace leading to them
			if (method.name.equals("onValueChanged")) {
				InsnList l = new InsnList();
				l.add(new FieldInsnNode(Opcodes.GETSTATIC, "java/lang/System", "out", "Ljava/io/PrintStream;"));
				l.add(new VarInsnNode(Opcodes.ALOAD, 1));
				l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "getDisplayName", "()Ljava/lang/String;", false));
				l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream", "println", "(Ljava/lang/String;)V", false));
				l.add(new TypeInsnNode(Opcodes.NEW, "java/lang/Throwable"));
				l.add(new InsnNode(Opcodes.DUP));
				l.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "java/lang/Throwable", "<init>", "()V", false));
				l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Throwable", "printStackTrace", "()V", false));
				method.instructions.insert(method.instructions.getFirst().getNext(), l);
				BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.craftgui.extratrees.dictionary.PagePlanksOverview");
				break;
			}
		}
		
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Fills the anonymous database window's list box with every registered plank type by injecting
	 * listBox.setOptions(Root.getMysteryPlanks()) into createListBox.
	 */
	private byte[] patchMissingPlanks(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			//Fill the list box with every plank type
			if (method.name.equals("createListBox")) {
				InsnList l = new InsnList();
				l.add(new VarInsnNode(Opcodes.ALOAD, 0));
				l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/craftgui/extratrees/dictionary/WindowArboristDatabase$3", "listBox", "Lbinnie/craftgui/controls/listbox/ControlListBox;"));
				l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/extratrees/Root", "getMysteryPlanks", "()Ljava/util/Collection;", false));
				l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/craftgui/controls/listbox/ControlListBox", "setOptions", "(Ljava/util/Collection;)V", false));
				// The injected calls go before the method's second-to-last node, so they run after
				// the rest of createListBox's body. The stack is empty there, and the calls leave
				// it empty.
				method.instructions.insertBefore(method.instructions.getLast().getPrevious(), l);
				BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.craftgui.extratrees.dictionary.WindowArboristDatabase$3");
				break;
			}
		}
		
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Replaces ModuleItems.preInit with a written body. It registers the misc items in the
	 * arboriculture tab and creates the dictionary, the optional moth database, the liquids, the
	 * food and both hammers, storing each one in its ExtraTrees static field.
	 */
	private byte[] hushForge(byte[] basicClass) {
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			//Remove preInit
			@Override 
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if (name.equals("preInit")) return null;
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);
		
		ClassWriter writer = new ClassWriter(0);
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "preInit", "()V", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		
		// registerMiscItems receives the ExtraTreeItems values and Forestry's arboriculture tab,
		// and the ItemMisc it returns is stored in ExtraTrees.itemMisc as an Item.
		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/Binnie", "Item", "Lbinnie/core/item/ManagerItem;");
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "binnie/extratrees/item/ExtraTreeItems", "values", "()[Lbinnie/extratrees/item/ExtraTreeItems;", false);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/core/Tabs", "tabArboriculture", "Lnet/minecraft/creativetab/CreativeTabs;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/item/ManagerItem", "registerMiscItems", "([Lbinnie/core/item/IItemMisc;Lnet/minecraft/creativetab/CreativeTabs;)Lbinnie/core/item/ItemMisc;", false);
		method.visitFieldInsn(Opcodes.PUTSTATIC, "binnie/extratrees/ExtraTrees", "itemMisc", "Lnet/minecraft/item/Item;");
		method.visitTypeInsn(Opcodes.NEW, "binnie/extratrees/item/ItemDictionary");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extratrees/item/ItemDictionary", "<init>", "()V", false);
		method.visitFieldInsn(Opcodes.PUTSTATIC, "binnie/extratrees/ExtraTrees", "itemDictionary", "Lnet/minecraft/item/Item;");
		
		// The moth database item is created only when isLepidopteryActive returns true; otherwise
		// itemDictionaryLepi is not assigned here.
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "binnie/core/BinnieCore", "isLepidopteryActive", "()Z", false);
		Label notButterflies = new Label();
		method.visitJumpInsn(Opcodes.IFEQ, notButterflies);
		method.visitTypeInsn(Opcodes.NEW, "binnie/extratrees/item/ItemMothDatabase");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extratrees/item/ItemMothDatabase", "<init>", "()V", false);
		method.visitFieldInsn(Opcodes.PUTSTATIC, "binnie/extratrees/ExtraTrees", "itemDictionaryLepi", "Lnet/minecraft/item/Item;");
		method.visitLabel(notButterflies);
		// The skip target needs an explicit F_SAME frame because nothing is computed. Both paths
		// arrive with an empty stack and only this in the locals.
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		
		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/Binnie", "Liquid", "Lbinnie/core/liquid/ManagerLiquid;");
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "binnie/extratrees/item/ExtraTreeLiquid", "values", "()[Lbinnie/extratrees/item/ExtraTreeLiquid;", false);
		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/core/liquid/ItemFluidContainer", "LiquidExtraTree", "I");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/liquid/ManagerLiquid", "createLiquids", "([Lbinnie/core/liquid/IFluidType;I)V", false);
		
		method.visitTypeInsn(Opcodes.NEW, "binnie/extratrees/item/ItemFood");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extratrees/item/ItemFood", "<init>", "()V", false);
		method.visitFieldInsn(Opcodes.PUTSTATIC, "binnie/extratrees/ExtraTrees", "itemFood", "Lnet/minecraft/item/Item;");
		
		method.visitTypeInsn(Opcodes.NEW, "binnie/extratrees/item/ItemHammer");
		method.visitInsn(Opcodes.DUP);
		method.visitInsn(Opcodes.ICONST_0);
		// Both hammers use the same class, and the boolean constructor argument tells them apart:
		// false for itemHammer and true for itemDurableHammer.
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extratrees/item/ItemHammer", "<init>", "(Z)V", false);
		method.visitFieldInsn(Opcodes.PUTSTATIC, "binnie/extratrees/ExtraTrees", "itemHammer", "Lnet/minecraft/item/Item;");
		method.visitTypeInsn(Opcodes.NEW, "binnie/extratrees/item/ItemHammer");
		method.visitInsn(Opcodes.DUP);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extratrees/item/ItemHammer", "<init>", "(Z)V", false);
		method.visitFieldInsn(Opcodes.PUTSTATIC, "binnie/extratrees/ExtraTrees", "itemDurableHammer", "Lnet/minecraft/item/Item;");
		
		method.visitInsn(Opcodes.RETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/item/ModuleItems;", null, start, end, 0);
		// Max stack 3 is reached at the registerMiscItems call, with the manager, the item array
		// and the tab. The only local is this.
		method.visitMaxs(3, 1);
		method.visitEnd();
		node.accept(writer);
		
		BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.item.ModuleItems");
		return writer.toByteArray();
	}
	
	private byte[] hushForestry(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			if (method.name.equals("preInit")) {
				//Remove the code from line 99 up to line 101
				ArrayList<AbstractInsnNode> flatten = new ArrayList<AbstractInsnNode>();
				boolean collecting = false;
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					// If marker 101 never appears, the loop runs to the last node and everything
					// from 99 onward is collected. If 99 never appears, nothing is collected and a
					// warning is logged.
					if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 99) collecting = true;
					else if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 101) break;
					if (collecting) flatten.add(n);
				}
				if (flatten.size() > 0) {
					for (AbstractInsnNode n : flatten)
						method.instructions.remove(n);
					BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.block.ModuleBlocks");
				} else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.extratrees.block.ModuleBlocks");
				break;
			}
		}
		
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Rewrites ForestryLog so that getItemStack finds Forestry's matching wood type by name, and
	 * placeBlock sets that log upright through Forestry's BlockTypeLog.
	 */
	private byte[] fixLogGetting(byte[] basicClass) {
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			//Remove the item getter and block placer so that they can be replaced
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if (name.equals("placeBlock") || name.equals("getItemStack")) return null;
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);
		
		ClassWriter writer = new ClassWriter(0);
		
		// Slot 4 holds EnumWoodType.values(), slot 3 its length, slot 2 the index and slot 1 the
		// current wood. Each wood.toString() is compared with this.toString() lower-cased in the
		// English locale. The first equal pair returns woodItemAccess.getLog(wood, false), and if
		// none match the method returns null. For example, a constant printing "Abc" matches only
		// a wood whose toString is exactly "abc".
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getItemStack", "()Lnet/minecraft/item/ItemStack;", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "forestry/api/arboriculture/EnumWoodType", "values", "()[Lforestry/api/arboriculture/EnumWoodType;", false);
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ASTORE, 4);
		method.visitInsn(Opcodes.ARRAYLENGTH);
		method.visitVarInsn(Opcodes.ISTORE, 3);
		method.visitInsn(Opcodes.ICONST_0);
		method.visitVarInsn(Opcodes.ISTORE, 2);
		Label loopEnd = new Label();
		// The loop is bottom-tested. The GOTO jumps straight to the bound check, so an empty
		// values array returns null without entering the body.
		method.visitJumpInsn(Opcodes.GOTO, loopEnd);
		Label loopStart = new Label();
		method.visitLabel(loopStart);
		// The loop head is a jump target and needs a full frame. Slot 1 is TOP because wood is
		// unassigned on first entry, slots 2 and 3 are ints, and slot 4 is the array.
		method.visitFrame(Opcodes.F_FULL, 5, new Object[] {"binnie/extratrees/block/ILogType$ForestryLog", Opcodes.TOP, Opcodes.INTEGER, Opcodes.INTEGER, "[Lforestry/api/arboriculture/EnumWoodType;"}, 0, new Object[] {});
		method.visitVarInsn(Opcodes.ALOAD, 4);
		method.visitVarInsn(Opcodes.ILOAD, 2);
		method.visitInsn(Opcodes.AALOAD);
		method.visitVarInsn(Opcodes.ASTORE, 1);
		Label log = new Label();
		method.visitLabel(log);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/api/arboriculture/EnumWoodType", "toString", "()Ljava/lang/String;", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extratrees/block/ILogType$ForestryLog", "toString", "()Ljava/lang/String;", false);
		method.visitFieldInsn(Opcodes.GETSTATIC, "java/util/Locale", "ENGLISH", "Ljava/util/Locale;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "toLowerCase", "(Ljava/util/Locale;)Ljava/lang/String;", false);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label nextWood = new Label();
		// A mismatch skips to the increment; execution falls through to the return only on a
		// match.
		method.visitJumpInsn(Opcodes.IFEQ, nextWood);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/arboriculture/TreeManager", "woodItemAccess", "Lforestry/api/arboriculture/IWoodItemAccess;");
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitInsn(Opcodes.ICONST_0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/arboriculture/IWoodItemAccess", "getLog", "(Lforestry/api/arboriculture/EnumWoodType;Z)Lnet/minecraft/item/ItemStack;", true);
		method.visitInsn(Opcodes.ARETURN);
		method.visitLabel(nextWood);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitIincInsn(2, 1);
		method.visitLabel(loopEnd);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitVarInsn(Opcodes.ILOAD, 2);
		method.visitVarInsn(Opcodes.ILOAD, 3);
		method.visitJumpInsn(Opcodes.IF_ICMPLT, loopStart);
		method.visitInsn(Opcodes.ACONST_NULL);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/block/ILogType$ForestryLog;", null, start, end, 0);
		// The wood variable's debug range runs only from its store to the increment, which covers
		// the comparison and the return.
		method.visitLocalVariable("wood", "Lforestry/api/arboriculture/EnumWoodType;", null, log, nextWood, 1);
		// Max stack 3 covers both the getLog call (access object, wood, false) and the string
		// comparison. Five locals cover this and slots 1 to 4.
		method.visitMaxs(3, 5);
		method.visitEnd();
		
		// Builds a BlockTypeLog from getItemStack(), sets its direction to UP and places it at x,
		// y, z in the given world. Whatever getItemStack returns, including null when no wood
		// matched, is passed to the constructor.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "placeBlock", "(Lnet/minecraft/world/World;III)V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "forestry/arboriculture/worldgen/BlockTypeLog");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extratrees/block/ILogType$ForestryLog", "getItemStack", "()Lnet/minecraft/item/ItemStack;", false);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "forestry/arboriculture/worldgen/BlockTypeLog", "<init>", "(Lnet/minecraft/item/ItemStack;)V", false);
		// Slot 5 holds the log block, so max locals 6 covers this, world, x, y, z and the block.
		method.visitVarInsn(Opcodes.ASTORE, 5);
		Label logBlockDefined = new Label();
		method.visitLabel(logBlockDefined);
		method.visitVarInsn(Opcodes.ALOAD, 5);
		method.visitFieldInsn(Opcodes.GETSTATIC, "net/minecraftforge/common/util/ForgeDirection", "UP", "Lnet/minecraftforge/common/util/ForgeDirection;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/arboriculture/worldgen/BlockTypeLog", "setDirection", "(Lnet/minecraftforge/common/util/ForgeDirection;)V", false);
		method.visitVarInsn(Opcodes.ALOAD, 5);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitVarInsn(Opcodes.ILOAD, 2);
		method.visitVarInsn(Opcodes.ILOAD, 3);
		method.visitVarInsn(Opcodes.ILOAD, 4);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/arboriculture/worldgen/BlockTypeLog", "setBlock", "(Lnet/minecraft/world/World;III)V", false);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extratrees/block/ILogType$ForestryLog;", null, start, end, 0);
		method.visitLocalVariable("world", "Lnet/minecraft/world/World;", null, start, end, 1);
		method.visitLocalVariable("x", "I", null, start, end, 2);
		method.visitLocalVariable("y", "I", null, start, end, 3);
		method.visitLocalVariable("z", "I", null, start, end, 4);
		method.visitLocalVariable("logBlock", "Lforestry/arboriculture/worldgen/BlockTypeLog;", null, logBlockDefined, end, 5);
		method.visitMaxs(5, 6);
		method.visitEnd();
		
		node.accept(writer);
		BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.block.ILogType$ForestryLog");
		return writer.toByteArray();
	}
	
	/**
	 * Extends ItemETDoor.placeDoorBlock. If the block at y + 1 is the block held in slot 5, the
	 * TileEntityMetadata there gets the item damage of the stack in slot 6, and that block's
	 * onBlockPlacedBy and onPostBlockPlaced run for the upper position.
	 */
	private byte[] fixDoorDrops(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);
		for (MethodNode method : node.methods) {
			//Give the door's upper block the item's metadata and run its placement callbacks
			if (method.name.equals("placeDoorBlock")) {
				boolean flag = false;
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					// The insertion point is the first F_CHOP frame whose third preceding node is
					// a method call; the new code goes directly after that frame.
					if (n.getType() == AbstractInsnNode.FRAME && ((FrameNode)n).type == Opcodes.F_CHOP && n.getPrevious().getPrevious().getPrevious().getType() == AbstractInsnNode.METHOD_INSN) {
						InsnList l = new InsnList();
						l.add(new VarInsnNode(Opcodes.ALOAD, 0));
						l.add(new VarInsnNode(Opcodes.ILOAD, 1));
						l.add(new VarInsnNode(Opcodes.ILOAD, 2));
						l.add(new InsnNode(Opcodes.ICONST_1));
						l.add(new InsnNode(Opcodes.IADD));
						l.add(new VarInsnNode(Opcodes.ILOAD, 3));
						// The BinniePatcher flag picks the func_ name or the readable name, so
						// each injected call matches the method names present at runtime.
						l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", BinniePatcher.obfuscated ? "func_147439_a" : "getBlock", "(III)Lnet/minecraft/block/Block;", false));
						l.add(new VarInsnNode(Opcodes.ALOAD, 5));
						LabelNode endIf = new LabelNode();
						// For example, placing at x, 64, z checks the block at x, 65, z. If that
						// block is not the one in slot 5, the jump skips everything up to endIf.
						l.add(new JumpInsnNode(Opcodes.IF_ACMPNE, endIf));
						l.add(new VarInsnNode(Opcodes.ALOAD, 0));
						l.add(new VarInsnNode(Opcodes.ILOAD, 1));
						l.add(new VarInsnNode(Opcodes.ILOAD, 2));
						l.add(new InsnNode(Opcodes.ICONST_1));
						l.add(new InsnNode(Opcodes.IADD));
						l.add(new VarInsnNode(Opcodes.ILOAD, 3));
						l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "binnie/core/block/TileEntityMetadata", "getTile", "(Lnet/minecraft/world/IBlockAccess;III)Lbinnie/core/block/TileEntityMetadata;", false));
						// The tile goes into slot 15, which is declared below as the local tile
						// from tileDefined to endIf. A null tile skips only the metadata update;
						// the placement callbacks still run.
						l.add(new VarInsnNode(Opcodes.ASTORE, 15));
						LabelNode tileDefined = new LabelNode();
						l.add(tileDefined);
						l.add(new VarInsnNode(Opcodes.ALOAD, 15));
						LabelNode tileNull = new LabelNode();
						l.add(new JumpInsnNode(Opcodes.IFNULL, tileNull));
						l.add(new VarInsnNode(Opcodes.ALOAD, 15));
						l.add(new VarInsnNode(Opcodes.ALOAD, 6));
						l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "binnie/core/block/TileEntityMetadata", "getItemDamage", "(Lnet/minecraft/item/ItemStack;)I", false));
						l.add(new InsnNode(Opcodes.ICONST_0));
						// setTileMetadata receives the item damage read through
						// TileEntityMetadata.getItemDamage, with false as its second argument.
						l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/core/block/TileEntityMetadata", "setTileMetadata", "(IZ)V", false));
						l.add(tileNull);
						// F_APPEND declares slot 15 at tileNull, which both the null jump and the
						// fall-through reach. F_CHOP at endIf removes it again, so the frame there
						// matches the state at the IF_ACMPNE jump, and the original frames that
						// follow, each relative to the one before, still hold.
						l.add(new FrameNode(Opcodes.F_APPEND, 1, new Object[] {"binnie/core/block/TileEntityMetadata"}, 0, null));
						l.add(new VarInsnNode(Opcodes.ALOAD, 5));
						l.add(new VarInsnNode(Opcodes.ALOAD, 0));
						l.add(new VarInsnNode(Opcodes.ILOAD, 1));
						l.add(new VarInsnNode(Opcodes.ILOAD, 2));
						l.add(new InsnNode(Opcodes.ICONST_1));
						l.add(new InsnNode(Opcodes.IADD));
						l.add(new VarInsnNode(Opcodes.ILOAD, 3));
						l.add(new VarInsnNode(Opcodes.ALOAD, 7));
						l.add(new VarInsnNode(Opcodes.ALOAD, 6));
						// onBlockPlacedBy receives the entity in slot 7 and the stack in slot 6,
						// and onPostBlockPlaced receives the int in slot 4, both at y + 1.
						l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "net/minecraft/block/Block", BinniePatcher.obfuscated ? "func_149689_a" : "onBlockPlacedBy", "(Lnet/minecraft/world/World;IIILnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/item/ItemStack;)V", false));
						l.add(new VarInsnNode(Opcodes.ALOAD, 5));
						l.add(new VarInsnNode(Opcodes.ALOAD, 0));
						l.add(new VarInsnNode(Opcodes.ILOAD, 1));
						l.add(new VarInsnNode(Opcodes.ILOAD, 2));
						l.add(new InsnNode(Opcodes.ICONST_1));
						l.add(new InsnNode(Opcodes.IADD));
						l.add(new VarInsnNode(Opcodes.ILOAD, 3));
						l.add(new VarInsnNode(Opcodes.ILOAD, 4));
						l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "net/minecraft/block/Block", BinniePatcher.obfuscated ? "func_149714_e" : "onPostBlockPlaced", "(Lnet/minecraft/world/World;IIII)V", false));
						l.add(endIf);
						l.add(new FrameNode(Opcodes.F_CHOP, 1, null, 0, null));
						method.instructions.insert(n, l);
						// The method's max stack and max locals are kept as read, so they must
						// already allow slot 15 and the seven values pushed for onBlockPlacedBy.
						// The local variable entry gives slot 15 a name and type for debuggers.
						method.localVariables.add(new LocalVariableNode("tile", "Lbinnie/core/block/TileEntityMetadata;", null, tileDefined, endIf, 15));
						flag = true;
						break;
					}
				}
				if (flag) BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.block.ItemETDoor");
				else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.extratrees.block.ItemETDoor");
				break;
			}
		}
		
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
	
	/**
	 * Replaces BlockFence.canConnect with a method that returns true only when
	 * PluginArboriculture.validFences contains the given block, so any block absent from that list
	 * never connects.
	 */
	private byte[] patchFences(byte[] basicClass) {
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			//Remove canConnect so that it can be replaced with one checking Forestry's valid fences
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if (name.equals("canConnect")) return null;
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);
		
		ClassWriter writer = new ClassWriter(0);
		// The replacement is public static with a single Block parameter, so slot 0 is the block
		// rather than this, and existing callers must already use this static descriptor.
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "canConnect", "(Lnet/minecraft/block/Block;)Z", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/plugins/PluginArboriculture", "validFences", "Ljava/util/List;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "contains", "(Ljava/lang/Object;)Z", true);
		method.visitInsn(Opcodes.IRETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("block", "Lnet/minecraft/block/Block;", null, start, end, 0);
		method.visitMaxs(2, 1);
		method.visitEnd();
		node.accept(writer);
		
		BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.extratrees.block.decor.BlockFence");
		return writer.toByteArray();
	}
}
