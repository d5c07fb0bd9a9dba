/*
 * Rewrites several Binnie Core classes as they load, sending each class by its transformed name to
 * one patch method. Each patch parses the incoming bytes into an ASM ClassNode. It then edits that
 * node by changing call or method descriptors, splicing in new instructions, or adding
 * hand-written methods, and writes it back out through a ClassWriter built with no compute flags.
 * Because nothing is recomputed, every inserted frame, local-variable entry and max stack or
 * locals value must match the emitted code exactly. Where methods are added, they are visited on
 * the writer first and the parsed class is copied in afterwards, and each patch logs its outcome
 * through BinniePatcher.Patcher.logger.
 */
package chocohead.patcher.binniecore;

import chocohead.patcher.BinniePatcher;

import java.util.ArrayList;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Holds no fields, so each transform call builds its own node and writer and calls for different
 * classes do not affect each other.
 */
public final class Root implements IClassTransformer {
	/**
	 * Matches on transformedName, the dotted name the launcher reports after remapping, rather
	 * than on the raw name.
	 */
	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass) {
		if (transformedName.equals("binnie.core.genetics.BreedingSystem")) {
			return patchBreeder(basicClass);
		} else if (transformedName.equals("binnie.core.genetics.BeeBreedingSystem")) {
			return patchBeeBreeder(basicClass);
		} else if (transformedName.equals("binnie.core.genetics.TreeBreedingSystem")) {
			return patchTreeBreeder(basicClass);
		} else if (transformedName.equals("binnie.core.genetics.VirtualHousing")) {
			return patchVirtualHousing(basicClass);
		} else if (transformedName.equals("binnie.core.circuits.BinnieCircuit")) {
			return patchElectronTubes(basicClass);
		} else if (transformedName.equals("binnie.core.circuits.BinnieCircuitLayout")) {
			return patchTubeLayouts(basicClass);
		}
		// Any class not listed above is handed back as the same unmodified array.
		return basicClass;
	}

	/**
	 * Retypes the interface calls getAllele0 and getAllele1 inside calculateArrays so they return
	 * IAlleleSpecies instead of IAllele; no instructions are added or removed.
	 */
	private byte[] patchBreeder(byte[] basicClass) {
		ClassNode clazz = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		// Flags 0 keep debug info and stack map frames in the node, and the writer copies them
		// through unchanged.
		reader.accept(clazz, 0);
		for (MethodNode method : clazz.methods) {
			if (!method.name.equals("calculateArrays")) continue;
			ArrayList<MethodInsnNode> fix = new ArrayList<MethodInsnNode>();
			for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
				// A call qualifies only if it is an interface call, has one of the two names, and
				// still carries the old IAllele return descriptor, so calls that were already
				// retyped are not matched again.
				if (insn.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) insn).itf && (((MethodInsnNode) insn).name.equals("getAllele0") || ((MethodInsnNode) insn).name.equals("getAllele1")) && ((MethodInsnNode) insn).desc.equals("()Lforestry/api/genetics/IAllele;")) fix.add((MethodInsnNode) insn);
			}
			// If no call matched, only a warning is logged and the class is still written back
			// unchanged.
			if (fix.size() > 0) {
				for (MethodInsnNode insn : fix) {
					insn.desc = "()Lforestry/api/genetics/IAlleleSpecies;";
				}
				BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.core.genetics.BreedingSystem");
			} else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.core.genetics.BreedingSystem");
			// Only the first method named calculateArrays is examined; the loop stops after it
			// whether or not anything was patched.
			break;
		}
		// With flags 0 the writer recomputes neither frames nor max values and keeps the node's
		// own.
		ClassWriter writer = new ClassWriter(0);
		clazz.accept(writer);
		return writer.toByteArray();
	}

	/**
	 * Changes the descriptor of the IBeeMutation.getChance call inside getChance to the
	 * five-argument form taking a housing, two bee species and two bee genomes.
	 */
	private byte[] patchBeeBreeder(byte[] basicClass) {
		ClassNode clazz = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(clazz, 0);
		for (MethodNode method : clazz.methods) {
			if (!method.name.equals("getChance")) continue;
			boolean patched = false;
			for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
				// Only the descriptor string is replaced, so the arguments already pushed before
				// this call must match the new parameter list for the class to verify.
				if (insn.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) insn).itf && ((MethodInsnNode) insn).owner.equals("forestry/api/apiculture/IBeeMutation") && ((MethodInsnNode) insn).name.equals("getChance")) {
					((MethodInsnNode) insn).desc = "(Lforestry/api/apiculture/IBeeHousing;Lforestry/api/apiculture/IAlleleBeeSpecies;Lforestry/api/apiculture/IAlleleBeeSpecies;Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeGenome;)F";
					patched = true;
					// Only the first matching call is rewritten.
					break;
				}
			}
			if (patched) BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.core.genetics.BeeBreedingSystem");
			else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.core.genetics.BeeBreedingSystem");
			break;
		}
		ClassWriter writer = new ClassWriter(0);
		clazz.accept(writer);
		return writer.toByteArray();
	}

	/**
	 * Removes getTreesThatHaveWood and getTreesThatMakePlanks and writes new versions of both. It
	 * also splices a wood-lookup block into calculateArrays and onSyncBreedingTracker and retypes
	 * the ITreeMutation.getChance call.
	 */
	private byte[] patchTreeBreeder(byte[] basicClass) {
		// Returning null from visitMethod keeps those two methods out of clazz.methods, so the
		// versions emitted on the writer below are not duplicated when the node is copied in.
		ClassNode clazz = new ClassNode(Opcodes.ASM5) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if (name.equals("getTreesThatHaveWood") || name.equals("getTreesThatMakePlanks")) return null;//Replaced by the versions written below
				else return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(clazz, 0);
		for (MethodNode method : clazz.methods) {
			if (method.name.equals("calculateArrays")) {
				// Collects the region to replace: the start marker itself, every node up to the
				// end marker, and the single node right after that marker; the end marker stays in
				// place.
				ArrayList<AbstractInsnNode> flatten = new ArrayList<AbstractInsnNode>();
				boolean collecting = false;
				for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
					// Relies on debug line entries being present, which the flags-0 read above
					// preserves.
					if (insn.getType() == AbstractInsnNode.LINE && ((LineNumberNode) insn).line == 151) collecting = true;
					else if (insn.getType() == AbstractInsnNode.LINE && ((LineNumberNode) insn).line == 153) {
						flatten.add(insn.getNext());
						break;
					}
					if (collecting) flatten.add(insn);
				}
				// A size above one needs both the start marker and at least one node after it; a
				// missing start marker leaves the list empty or holding one node, and only a
				// warning is logged.
				if (flatten.size() > 1) {
					LineNumberNode start = ((LineNumberNode) flatten.get(0));
					// The start marker is taken off the removal list so it can act as the
					// insertion anchor below.
					flatten.remove(0);
					for (AbstractInsnNode insn : flatten) {
						method.instructions.remove(insn);
					}
					InsnList insns = new InsnList();
					// Slot 4 is passed to FakeWorld.getWoodLog, whose descriptor requires an
					// ITreeGenome there.
					insns.add(new VarInsnNode(Opcodes.ALOAD, 4));
					insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/binniecore/FakeWorld", "getWoodLog", "(Lforestry/api/arboriculture/ITreeGenome;)Lnet/minecraft/item/ItemStack;", false));
					insns.add(new VarInsnNode(Opcodes.ASTORE, 5));
					LabelNode woodDefined = new LabelNode();
					insns.add(woodDefined);
					insns.add(new VarInsnNode(Opcodes.ALOAD, 5));
					LabelNode end = new LabelNode();
					// A null wood stack skips the add, so allWoods only receives non-null stacks.
					insns.add(new JumpInsnNode(Opcodes.IFNULL, end));
					insns.add(new VarInsnNode(Opcodes.ALOAD, 0));
					insns.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/core/genetics/TreeBreedingSystem", "allWoods", "Lbinnie/core/util/UniqueItemStackSet;"));
					insns.add(new VarInsnNode(Opcodes.ALOAD, 5));
					insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/core/util/UniqueItemStackSet", "add", "(Lnet/minecraft/item/ItemStack;)Z", false));
					// UniqueItemStackSet.add returns a boolean that is not needed, so it is popped
					// to leave the stack empty.
					insns.add(new InsnNode(Opcodes.POP));
					insns.add(end);
					// Declares the frame at end as the preceding frame with its last local
					// dropped, where wood's scope ends; it must agree with the surrounding frames
					// because nothing recomputes them.
					insns.add(new FrameNode(Opcodes.F_CHOP, 1, null, 0, null));
					// New code goes in right after the anchor, and then the anchor itself is
					// removed, so the block sits exactly where the removed region began.
					method.instructions.insert(start, insns);
					method.instructions.remove(start);
					// The spliced block needs three fewer local slots than the code it replaced.
					method.maxLocals -= 3;
					// Entries are removed from the highest index down so that earlier indices do
					// not shift before they are removed; this assumes the table order of the
					// loaded class.
					method.localVariables.remove(3);
					method.localVariables.remove(2);
					method.localVariables.remove(1);
					// Entry 0 of the table is overwritten rather than added, with its range
					// limited to woodDefined through end in slot 5.
					method.localVariables.set(0, new LocalVariableNode("wood", "Lnet/minecraft/item/ItemStack;", null, woodDefined, end, 5));//Record the new variable location
					BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.core.genetics.TreeBreedingSystem");
				} else BinniePatcher.Patcher.logger.warn("Error in transforming binnie.core.genetics.TreeBreedingSystem");
				break;
			} else if (method.name.equals("getChance")) {
				for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
					// As in the bee version, only the descriptor changes, here to take a World,
					// three ints, two tree species and two tree genomes.
					if (insn.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) insn).itf && ((MethodInsnNode) insn).owner.equals("forestry/api/arboriculture/ITreeMutation") && ((MethodInsnNode) insn).name.equals("getChance")) {
						((MethodInsnNode) insn).desc = "(Lnet/minecraft/world/World;IIILforestry/api/arboriculture/IAlleleTreeSpecies;Lforestry/api/arboriculture/IAlleleTreeSpecies;Lforestry/api/arboriculture/ITreeGenome;Lforestry/api/arboriculture/ITreeGenome;)F";
						break;
					}
				}
			} else if (method.name.equals("onSyncBreedingTracker")) {
				// The same splice as in calculateArrays, one slot higher: the genome comes from
				// slot 5, wood goes to slot 6 and is added to discoveredWoods. Nothing is logged
				// for this method.
				ArrayList<AbstractInsnNode> flatten = new ArrayList<AbstractInsnNode>();
				boolean collecting = false;
				for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
					if (insn.getType() == AbstractInsnNode.LINE && ((LineNumberNode) insn).line == 124) collecting = true;
					else if (insn.getType() == AbstractInsnNode.LINE && ((LineNumberNode) insn).line == 126) {
						flatten.add(insn.getNext());
						break;
					}
					if (collecting) flatten.add(insn);
				}
				if (flatten.size() > 1) {
					LineNumberNode start = ((LineNumberNode) flatten.get(0));
					flatten.remove(0);
					for (AbstractInsnNode insn : flatten) {
						method.instructions.remove(insn);
					}
					InsnList insns = new InsnList();
					insns.add(new VarInsnNode(Opcodes.ALOAD, 5));
					insns.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/binniecore/FakeWorld", "getWoodLog", "(Lforestry/api/arboriculture/ITreeGenome;)Lnet/minecraft/item/ItemStack;", false));
					insns.add(new VarInsnNode(Opcodes.ASTORE, 6));
					LabelNode woodDefined = new LabelNode();
					insns.add(woodDefined);
					insns.add(new VarInsnNode(Opcodes.ALOAD, 6));
					LabelNode end = new LabelNode();
					insns.add(new JumpInsnNode(Opcodes.IFNULL, end));
					insns.add(new VarInsnNode(Opcodes.ALOAD, 0));
					insns.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/core/genetics/TreeBreedingSystem", "discoveredWoods", "Lbinnie/core/util/UniqueItemStackSet;"));
					insns.add(new VarInsnNode(Opcodes.ALOAD, 6));
					insns.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/core/util/UniqueItemStackSet", "add", "(Lnet/minecraft/item/ItemStack;)Z", false));
					insns.add(new InsnNode(Opcodes.POP));
					insns.add(end);
					insns.add(new FrameNode(Opcodes.F_CHOP, 1, null, 0, null));
					method.instructions.insert(start, insns);
					method.instructions.remove(start);
					method.maxLocals -= 3;
					method.localVariables.remove(3);
					method.localVariables.remove(2);
					method.localVariables.remove(1);
					method.localVariables.set(0, new LocalVariableNode("wood", "Lnet/minecraft/item/ItemStack;", null, woodDefined, end, 6));//Record the new variable location
				}
			}
		}
		// The writer exists before the node is copied in, so the two methods below come first in
		// the output class.
		ClassWriter writer = new ClassWriter(0);
		// Takes a fruit stack, a boolean in slot 2, a world and a player profile, and returns the
		// species whose wood log matches the given stack.
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getTreesThatHaveWood", "(Lnet/minecraft/item/ItemStack;ZLnet/minecraft/world/World;Lcom/mojang/authlib/GameProfile;)Ljava/util/Collection;", "(Lnet/minecraft/item/ItemStack;ZLnet/minecraft/world/World;Lcom/mojang/authlib/GameProfile;)Ljava/util/Collection<Lforestry/api/genetics/IAlleleSpecies;>;", null);
		{
			method.visitCode();
			Label start = new Label();
			method.visitLabel(start);
			// A true flag in slot 2 takes every species. False jumps to notNeiLabel, which loads only
			// the species discovered for the given world and player.
			method.visitVarInsn(Opcodes.ILOAD, 2);
			Label notNeiLabel = new Label();
			method.visitJumpInsn(Opcodes.IFEQ, notNeiLabel);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getAllSpecies", "()Ljava/util/Collection;", false);
			Label speciesLoaded = new Label();
			method.visitJumpInsn(Opcodes.GOTO, speciesLoaded);
			method.visitLabel(notNeiLabel);
			// Both branch targets keep the entry frame; only the collection left on the stack
			// differs at the merge point.
			method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitVarInsn(Opcodes.ALOAD, 3);
			method.visitVarInsn(Opcodes.ALOAD, 4);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getDiscoveredSpecies", "(Lnet/minecraft/world/World;Lcom/mojang/authlib/GameProfile;)Ljava/util/Collection;", false);
			method.visitLabel(speciesLoaded);
			// At speciesLoaded one Collection from either branch is on the stack, which F_SAME1
			// records.
			method.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/util/Collection"});
			method.visitVarInsn(Opcodes.ASTORE, 5);
			Label setDeclared = new Label();
			method.visitLabel(setDeclared);
			method.visitTypeInsn(Opcodes.NEW, "java/util/ArrayList");
			method.visitInsn(Opcodes.DUP);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V", false);
			method.visitVarInsn(Opcodes.ASTORE, 6);
			Label foundDeclared = new Label();
			method.visitLabel(foundDeclared);
			method.visitVarInsn(Opcodes.ALOAD, 5);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Collection", "iterator", "()Ljava/util/Iterator;", true);
			// The iterator lives in slot 8 while slot 7 is kept for the current species, matching
			// the full frame below.
			method.visitVarInsn(Opcodes.ASTORE, 8);
			Label endOfLoop = new Label();
			// The loop is entered at its hasNext test, so an empty collection returns the empty
			// list without running the body.
			method.visitJumpInsn(Opcodes.GOTO, endOfLoop);
			Label startOfLoop = new Label();
			method.visitLabel(startOfLoop);
			// Slot 7 is TOP here because on the first jump to startOfLoop, reached through
			// endOfLoop, species has not yet been stored; slot 9 lies outside the nine listed
			// locals.
			method.visitFrame(Opcodes.F_FULL, 9, new Object[] {"binnie/core/genetics/TreeBreedingSystem", "net/minecraft/item/ItemStack", Opcodes.INTEGER, "net/minecraft/world/World", "com/mojang/authlib/GameProfile", "java/util/Collection", "java/util/List", Opcodes.TOP, "java/util/Iterator"}, 0, new Object[] {});
			method.visitVarInsn(Opcodes.ALOAD, 8);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
			method.visitTypeInsn(Opcodes.CHECKCAST, "forestry/api/genetics/IAlleleSpecies");
			method.visitVarInsn(Opcodes.ASTORE, 7);
			Label speciesLoop = new Label();
			method.visitLabel(speciesLoop);
			// Builds a genome for the species by fetching the root's template by the species UID
			// and turning it into a genome, then casts it to ITreeGenome for getWoodLog.
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getSpeciesRoot", "()Lforestry/api/genetics/ISpeciesRoot;", false);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getSpeciesRoot", "()Lforestry/api/genetics/ISpeciesRoot;", false);
			method.visitVarInsn(Opcodes.ALOAD, 7);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/IAlleleSpecies", "getUID", "()Ljava/lang/String;", true);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/ISpeciesRoot", "getTemplate", "(Ljava/lang/String;)[Lforestry/api/genetics/IAllele;", true);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/ISpeciesRoot", "templateAsGenome", "([Lforestry/api/genetics/IAllele;)Lforestry/api/genetics/IGenome;", true);
			method.visitTypeInsn(Opcodes.CHECKCAST, "forestry/api/arboriculture/ITreeGenome");
			method.visitMethodInsn(Opcodes.INVOKESTATIC, "chocohead/patcher/binniecore/FakeWorld", "getWoodLog", "(Lforestry/api/arboriculture/ITreeGenome;)Lnet/minecraft/item/ItemStack;", false);
			method.visitVarInsn(Opcodes.ASTORE, 9);
			Label woodDeclared = new Label();
			method.visitLabel(woodDeclared);
			method.visitVarInsn(Opcodes.ALOAD, 9);
			// Species with no wood log go straight to the hasNext test.
			method.visitJumpInsn(Opcodes.IFNULL, endOfLoop);
			method.visitVarInsn(Opcodes.ALOAD, 9);
			// The comparison runs on the wood stack with the fruit argument from slot 1.
			method.visitVarInsn(Opcodes.ALOAD, 1);
			method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", BinniePatcher.obfuscated ? "func_77969_a" : "isItemEqual", "(Lnet/minecraft/item/ItemStack;)Z", false);
			method.visitJumpInsn(Opcodes.IFEQ, endOfLoop);
			method.visitVarInsn(Opcodes.ALOAD, 6);
			method.visitVarInsn(Opcodes.ALOAD, 7);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "add", "(Ljava/lang/Object;)Z", true);
			method.visitInsn(Opcodes.POP);
			method.visitLabel(endOfLoop);
			// endOfLoop is reached from the GOTO, the null test, the failed comparison and normal
			// fall-through, all with the same locals as the full frame above.
			method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			method.visitVarInsn(Opcodes.ALOAD, 8);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
			method.visitJumpInsn(Opcodes.IFNE, startOfLoop);
			method.visitVarInsn(Opcodes.ALOAD, 6);
			method.visitInsn(Opcodes.ARETURN);
			Label end = new Label();
			method.visitLabel(end);//The end of the method
			// Local-variable entries are debug info only; the ranges for species and wood end at
			// endOfLoop because both are reassigned on each pass.
			method.visitLocalVariable("this", "Lbinnie/core/genetics/TreeBreedingSystem;", null, start, end, 0);
			method.visitLocalVariable("fruit", "Lnet/minecraft/item/ItemStack;", null, start, end, 1);
			method.visitLocalVariable("nei", "Z", null, start, end, 2);
			method.visitLocalVariable("world", "Lnet/minecraft/world/World;", null, start, end, 3);
			method.visitLocalVariable("player", "Lcom/mojang/authlib/GameProfile;", null, start, end, 4);
			method.visitLocalVariable("set", "Ljava/util/Collection;", "Ljava/util/Collection<Lforestry/api/genetics/IAlleleSpecies;>;", setDeclared, end, 5);
			method.visitLocalVariable("found", "Ljava/util/List;", "Ljava/util/List<Lforestry/api/genetics/IAlleleSpecies;>;", foundDeclared, end, 6);
			method.visitLocalVariable("species", "Lforestry/api/genetics/IAlleleSpecies;", null, speciesLoop, endOfLoop, 7);
			method.visitLocalVariable("wood", "Lnet/minecraft/item/ItemStack;", null, woodDeclared, endOfLoop, 9);
			// Max stack 3 comes from the template lookup: root, root, then species, with getUID
			// swapping species for its UID, giving three. Max locals 10 covers slots 0 to 9.
			method.visitMaxs(3, 10);
			method.visitEnd();
		}
		// Finds the species whose wood log gives, through Lumbermill.getPlankProduct, a stack
		// matching the given fruit stack.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getTreesThatMakePlanks", "(Lnet/minecraft/item/ItemStack;ZLnet/minecraft/world/World;Lcom/mojang/authlib/GameProfile;)Ljava/util/Collection;", "(Lnet/minecraft/item/ItemStack;ZLnet/minecraft/world/World;Lcom/mojang/authlib/GameProfile;)Ljava/util/Collection<Lforestry/api/genetics/IAlleleSpecies;>;", null);
		{
			method.visitCode();
			Label start = new Label();
			method.visitLabel(start);
			method.visitVarInsn(Opcodes.ALOAD, 1);
			Label validItem = new Label();
			// A null fruit returns a new empty list right away, before any species are loaded.
			method.visitJumpInsn(Opcodes.IFNONNULL, validItem);
			method.visitTypeInsn(Opcodes.NEW, "java/util/ArrayList");
			method.visitInsn(Opcodes.DUP);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V", false);
			method.visitInsn(Opcodes.ARETURN);
			method.visitLabel(validItem);
			method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Here a false flag jumps to notNeiLabel for discovered species and true takes all
			// species, as in getTreesThatHaveWood.
			method.visitVarInsn(Opcodes.ILOAD, 2);
			Label notNeiLabel = new Label();
			method.visitJumpInsn(Opcodes.IFEQ, notNeiLabel);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getAllSpecies", "()Ljava/util/Collection;", false);
			Label speciesLoaded = new Label();
			method.visitJumpInsn(Opcodes.GOTO, speciesLoaded);
			method.visitLabel(notNeiLabel);
			method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitVarInsn(Opcodes.ALOAD, 3);
			method.visitVarInsn(Opcodes.ALOAD, 4);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getDiscoveredSpecies", "(Lnet/minecraft/world/World;Lcom/mojang/authlib/GameProfile;)Ljava/util/Collection;", false);
			method.visitLabel(speciesLoaded);
			method.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/util/Collection"});
			method.visitVarInsn(Opcodes.ASTORE, 5);
			Label setDeclared = new Label();
			method.visitLabel(setDeclared);
			method.visitTypeInsn(Opcodes.NEW, "java/util/ArrayList");
			method.visitInsn(Opcodes.DUP);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V", false);
			method.visitVarInsn(Opcodes.ASTORE, 6);
			Label foundDeclared = new Label();
			method.visitLabel(foundDeclared);
			method.visitVarInsn(Opcodes.ALOAD, 5);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Collection", "iterator", "()Ljava/util/Iterator;", true);
			method.visitVarInsn(Opcodes.ASTORE, 8);
			Label endOfLoop = new Label();
			method.visitJumpInsn(Opcodes.GOTO, endOfLoop);
			Label startOfLoop = new Label();
			method.visitLabel(startOfLoop);
			method.visitFrame(Opcodes.F_FULL, 9, new Object[] {"binnie/core/genetics/TreeBreedingSystem", "net/minecraft/item/ItemStack", Opcodes.INTEGER, "net/minecraft/world/World", "com/mojang/authlib/GameProfile", "java/util/Collection", "java/util/List", Opcodes.TOP, "java/util/Iterator"}, 0, new Object[] {});
			method.visitVarInsn(Opcodes.ALOAD, 8);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
			method.visitTypeInsn(Opcodes.CHECKCAST, "forestry/api/genetics/IAlleleSpecies");
			method.visitVarInsn(Opcodes.ASTORE, 7);
			Label speciesLoop = new Label();
			method.visitLabel(speciesLoop);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getSpeciesRoot", "()Lforestry/api/genetics/ISpeciesRoot;", false);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/genetics/TreeBreedingSystem", "getSpeciesRoot", "()Lforestry/api/genetics/ISpeciesRoot;", false);
			method.visitVarInsn(Opcodes.ALOAD, 7);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/IAlleleSpecies", "getUID", "()Ljava/lang/String;", true);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/ISpeciesRoot", "getTemplate", "(Ljava/lang/String;)[Lforestry/api/genetics/IAllele;", true);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/ISpeciesRoot", "templateAsGenome", "([Lforestry/api/genetics/IAllele;)Lforestry/api/genetics/IGenome;", true);
			method.visitTypeInsn(Opcodes.CHECKCAST, "forestry/api/arboriculture/ITreeGenome");
			method.visitMethodInsn(Opcodes.INVOKESTATIC, "chocohead/patcher/binniecore/FakeWorld", "getWoodLog", "(Lforestry/api/arboriculture/ITreeGenome;)Lnet/minecraft/item/ItemStack;", false);
			method.visitVarInsn(Opcodes.ASTORE, 9);
			Label woodDeclared = new Label();
			method.visitLabel(woodDeclared);
			method.visitVarInsn(Opcodes.ALOAD, 9);
			// A wood whose plank product is null skips the species; the product is computed again
			// below for the comparison.
			method.visitMethodInsn(Opcodes.INVOKESTATIC, "binnie/extratrees/machines/Lumbermill", "getPlankProduct", "(Lnet/minecraft/item/ItemStack;)Lnet/minecraft/item/ItemStack;", false);
			method.visitJumpInsn(Opcodes.IFNULL, endOfLoop);
			// Unlike the wood version, the comparison runs on the fruit stack with the plank
			// product as the argument.
			method.visitVarInsn(Opcodes.ALOAD, 1);
			method.visitVarInsn(Opcodes.ALOAD, 9);
			method.visitMethodInsn(Opcodes.INVOKESTATIC, "binnie/extratrees/machines/Lumbermill", "getPlankProduct", "(Lnet/minecraft/item/ItemStack;)Lnet/minecraft/item/ItemStack;", false);
			method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", BinniePatcher.obfuscated ? "func_77969_a" : "isItemEqual", "(Lnet/minecraft/item/ItemStack;)Z", false);
			method.visitJumpInsn(Opcodes.IFEQ, endOfLoop);
			method.visitVarInsn(Opcodes.ALOAD, 6);
			method.visitVarInsn(Opcodes.ALOAD, 7);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "add", "(Ljava/lang/Object;)Z", true);
			method.visitInsn(Opcodes.POP);
			method.visitLabel(endOfLoop);
			method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			method.visitVarInsn(Opcodes.ALOAD, 8);
			method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
			method.visitJumpInsn(Opcodes.IFNE, startOfLoop);
			method.visitVarInsn(Opcodes.ALOAD, 6);
			method.visitInsn(Opcodes.ARETURN);
			Label end = new Label();
			method.visitLabel(end);//The end of the method
			method.visitLocalVariable("this", "Lbinnie/core/genetics/TreeBreedingSystem;", null, start, end, 0);
			method.visitLocalVariable("fruit", "Lnet/minecraft/item/ItemStack;", null, start, end, 1);
			method.visitLocalVariable("nei", "Z", null, start, end, 2);
			method.visitLocalVariable("world", "Lnet/minecraft/world/World;", null, start, end, 3);
			method.visitLocalVariable("player", "Lcom/mojang/authlib/GameProfile;", null, start, end, 4);
			method.visitLocalVariable("set", "Ljava/util/Collection;", "Ljava/util/Collection<Lforestry/api/genetics/IAlleleSpecies;>;", setDeclared, end, 5);
			method.visitLocalVariable("found", "Ljava/util/List;", "Ljava/util/List<Lforestry/api/genetics/IAlleleSpecies;>;", foundDeclared, end, 6);
			method.visitLocalVariable("species", "Lforestry/api/genetics/IAlleleSpecies;", null, speciesLoop, endOfLoop, 7);
			method.visitLocalVariable("wood", "Lnet/minecraft/item/ItemStack;", null, woodDeclared, endOfLoop, 9);
			// The stack peaks at three during the template lookup, as in the wood version; the
			// plank comparison needs only two.
			method.visitMaxs(3, 10);
			method.visitEnd();
		}
		// Copies the rest of the class, minus the two filtered methods, onto the same writer.
		clazz.accept(writer);//Write out the rest of the class
		return writer.toByteArray();
	}

	/**
	 * Adds two methods to VirtualHousing and copies the class unchanged otherwise; success is
	 * logged with no check on the class contents.
	 */
	private byte[] patchVirtualHousing(byte[] basicClass) {
		ClassNode clazz = new ClassNode();
		new ClassReader(basicClass).accept(clazz, 0);
		ClassWriter writer = new ClassWriter(0);
		// Returns the coordinates of the housing's player field through the EntityPlayer method
		// named for the current runtime mapping.
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", null, null);
		{
			method.visitCode();
			Label start = new Label();
			method.visitLabel(start);
			method.visitVarInsn(Opcodes.ALOAD, 0);
			method.visitFieldInsn(Opcodes.GETFIELD, "binnie/core/genetics/VirtualHousing", "player", "Lnet/minecraft/entity/player/EntityPlayer;");
			method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/entity/player/EntityPlayer", BinniePatcher.obfuscated ? "func_82114_b" : "getPlayerCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", false);
			method.visitInsn(Opcodes.ARETURN);
			Label end = new Label();
			method.visitLabel(end);
			method.visitLocalVariable("this", "Lbinnie/core/genetics/VirtualHousing;", null, start, end, 0);
			method.visitMaxs(1, 1);
			method.visitEnd();
		}
		// Returns a new empty ArrayList on every call, so callers see no bee modifiers.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getBeeModifiers", "()Ljava/lang/Iterable;", "()Ljava/lang/Iterable<Lforestry/api/apiculture/IBeeModifier;>;", null);
		{
			method.visitCode();
			Label start = new Label();
			method.visitLabel(start);
			method.visitTypeInsn(Opcodes.NEW, "java/util/ArrayList");
			method.visitInsn(Opcodes.DUP);
			method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V", false);
			method.visitInsn(Opcodes.ARETURN);
			Label end = new Label();
			method.visitLabel(end);
			method.visitLocalVariable("this", "Lbinnie/core/genetics/VirtualHousing;", null, start, end, 0);
			// Two stack slots cover the new ArrayList reference and its DUP for the constructor
			// call.
			method.visitMaxs(2, 1);
			method.visitEnd();
		}
		clazz.accept(writer);
		BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.core.genetics.VirtualHousing");
		return writer.toByteArray();
	}

	/**
	 * Retypes one parameter to Object in isCircuitable and in four event methods, changing both
	 * the method descriptor and the matching local-variable entry.
	 */
	private byte[] patchElectronTubes(byte[] basicClass) {
		ClassNode clazz = new ClassNode();
		new ClassReader(basicClass).accept(clazz, 0);
		ArrayList<String> methods = new ArrayList<String>(4);
		methods.add("onInsertion");
		methods.add("onLoad");
		methods.add("onRemoval");
		methods.add("onTick");
		// Counts the rewritten methods; five means isCircuitable once plus each of the four names
		// once.
		byte done = 0;
		for (MethodNode method : clazz.methods) {
			if (method.name.equals("isCircuitable")) {
				method.desc = "(Ljava/lang/Object;)Z";
				// Entry 1 is taken to be the parameter, which depends on the local-variable table
				// order of the loaded class.
				method.localVariables.get(1).desc = "Ljava/lang/Object;";
				done++;
			} else if (methods.contains(method.name)) {
				method.desc = "(ILjava/lang/Object;)V";
				// Here the retyped parameter follows an int, so entry 2 is changed, which again
				// depends on table order.
				method.localVariables.get(2).desc = "Ljava/lang/Object;";
				done++;
			}
		}
		// Overloads with these names raise the count past five, and a missing method lowers it;
		// either way the else branch runs.
		if (done == 5) BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.core.circuits.BinnieCircuit");
		else BinniePatcher.Patcher.logger.info("Error in transforming binnie.core.circuits.BinnieCircuit");
		ClassWriter writer = new ClassWriter(0);
		clazz.accept(writer);
		return writer.toByteArray();
	}

	/**
	 * Adds a getSocketType method returning CircuitSocketType.NONE and copies the class unchanged
	 * otherwise.
	 */
	private byte[] patchTubeLayouts(byte[] basicClass) {
		ClassNode clazz = new ClassNode();
		new ClassReader(basicClass).accept(clazz, 0);
		ClassWriter writer = new ClassWriter(0);
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getSocketType", "()Lforestry/api/circuits/ICircuitSocketType;", null, null);
		{
			method.visitCode();
			Label start = new Label();
			method.visitLabel(start);
			method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/circuits/CircuitSocketType", "NONE", "Lforestry/api/circuits/CircuitSocketType;");
			method.visitInsn(Opcodes.ARETURN);
			Label end = new Label();
			method.visitLabel(end);
			method.visitLocalVariable("this", "Lbinnie/core/circuits/BinnieCircuitLayout;", null, start, end, 0);
			// One stack slot holds the static field value; one local slot holds this.
			method.visitMaxs(1, 1);
			method.visitEnd();
		}
		BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.core.circuits.BinnieCircuitLayout");
		clazz.accept(writer);
		return writer.toByteArray();
	}
}
