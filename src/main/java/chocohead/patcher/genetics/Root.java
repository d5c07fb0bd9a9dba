/*
 * Rewrites the bytecode of five Binnie genetics classes as they load and leaves every other class
 * as it is. Each patch reads the class into an ASM tree and finds its target method by name. It
 * edits the matching instructions in place, logs success or a warning, and writes the class back
 * with ClassWriter(0), so max stack, max locals and frames are carried over, not recomputed.
 * patchPageProducts redirects the analyst page's bee-product calls to the static getProducts and
 * getSpecialty helpers, which turn float chances into whole percentages.
 */
package chocohead.patcher.genetics;

import chocohead.patcher.BinniePatcher;

import cpw.mods.fml.common.Loader;

import forestry.api.apiculture.IAlleleBeeSpecies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class Root implements IClassTransformer {

	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass) {
		// Matching is on transformedName; for any class not listed here the same byte array is
		// returned.
		if (transformedName.equals("binnie.genetics.gui.AnalystPageProducts")) {
			return patchPageProducts(basicClass);
		} else if (transformedName.equals("binnie.genetics.gui.AnalystPageMutations")) {
			return patchPageMutations(basicClass);
		} else if (transformedName.equals("binnie.genetics.gui.AnalystPageMutations$1")) {
			return patchPageMutationsSub(basicClass);
		} else if (transformedName.equals("binnie.genetics.gui.AnalystPageWood")) {
			return patchWoodPage(basicClass);
		} else if (transformedName.equals("binnie.genetics.machine.LaboratoryMachine$ComponentGUIHolder")) {
			return patchLabMachine(basicClass);
		} else {
			return basicClass;
		}
	}
	/**
	 * Each chance is multiplied by 100 and cast to int, which truncates: 0.25 gives 25 and 0.075
	 * gives 7. An empty chance map gives an empty result.
	 */
	public static Map<ItemStack, Integer> getProducts(IAlleleBeeSpecies bee) {
		Map<ItemStack, Float> products = bee.getProductChances();
		Map<ItemStack, Integer> out = new HashMap<>(products.size());
		for (ItemStack item : products.keySet()) {
			out.put(item, (int) (products.get(item) * 100));
		}
		return out;
	}
	/**
	 * Uses the same truncating percentage conversion as getProducts, but on the specialty chances.
	 */
	public static Map<ItemStack, Integer> getSpecialty(IAlleleBeeSpecies bee) {
		Map<ItemStack, Float> products = bee.getSpecialtyChances();
		Map<ItemStack, Integer> out = new HashMap<>(products.size());
		for (ItemStack item : products.keySet()) {
			out.put(item, (int) (products.get(item) * 100));
		}
		return out;
	}
	private byte[] patchPageProducts(byte[] basicClass){
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		// Flags of 0 keep debug information, which the line-number scans in patchWoodPage and
		// patchLabMachine depend on.
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			// Only the first constructor is handled, because the loop breaks after it.
			if (!method.name.equals("<init>")) continue;
			ArrayList<MethodInsnNode> fix = new ArrayList<>();
			ArrayList<MethodInsnNode> altFix = new ArrayList<>();
            // Ensures only the first matching load is redirected, so no second getBeeModifier call
            // is inserted.
            boolean replaced = false;
			for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
                // The first var load followed by a plain insn and a call gets its target redirected through the bee modifier
                if(!replaced && n.getType() == AbstractInsnNode.VAR_INSN && n.getNext().getType() == AbstractInsnNode.INSN && n.getNext().getNext().getType() == AbstractInsnNode.METHOD_INSN) {
                    // The inserted call consumes the value already on the stack before the load, so
                    // that value must be an IBeekeepingMode here.
                    method.instructions.insertBefore(n, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeekeepingMode", "getBeeModifier", "()Lforestry/api/apiculture/IBeeModifier;", true));
                    ((MethodInsnNode) n.getNext().getNext()).owner = "forestry/api/apiculture/IBeeModifier";
                    replaced = true;
                } else if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) n).itf && ((MethodInsnNode) n).owner.equals("forestry/api/apiculture/IAlleleBeeSpecies") && ((MethodInsnNode) n).name.equals("getProducts") && ((MethodInsnNode) n).desc.equals("()Ljava/util/Map;")) {
					fix.add(((MethodInsnNode) n));
				} else if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) n).itf && ((MethodInsnNode) n).owner.equals("forestry/api/apiculture/IAlleleBeeSpecies") && ((MethodInsnNode) n).name.equals("getSpecialty") && ((MethodInsnNode) n).desc.equals("()Ljava/util/Map;")){
                    altFix.add(((MethodInsnNode) n));
                }
			}
			// Both kinds of call must be found before either is replaced. The bee-modifier
			// redirect above has already been applied during the scan either way.
			if (fix.size() > 0 && altFix.size() > 0) {
				for (MethodInsnNode n : fix) {
					// The helper takes as its argument the species the interface call used as
					// receiver, so the stack shape and the Map result stay the same.
					method.instructions.set(n, new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/genetics/Root", "getProducts", "(Lforestry/api/apiculture/IAlleleBeeSpecies;)Ljava/util/Map;", false));
				}
				for(MethodInsnNode n : altFix) {
				    method.instructions.set(n, new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/genetics/Root", "getSpecialty", "(Lforestry/api/apiculture/IAlleleBeeSpecies;)Ljava/util/Map;", false));
                }
				BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.genetics.gui.AnalystPageProducts");
			} else {
				BinniePatcher.Patcher.logger.warn("Error in transforming binnie.genetics.gui.AnalystPageProducts");
			}
			break;
		}
		// The inserted getBeeModifier takes one value and pushes one, so the carried-over max
		// stack still holds.
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchPageMutations(byte[] basicClass){
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			// Only the first method named getSpecificChance is patched.
			if (!method.name.equals("getSpecificChance")) continue;
			ArrayList<MethodInsnNode> fix = new ArrayList<>();
			for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
				// Any interface call named getAllele0 or getAllele1 that returns IAllele matches,
				// whatever its owner.
				if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) n).itf && (((MethodInsnNode) n).name.equals("getAllele0") || ((MethodInsnNode) n).name.equals("getAllele1")) && ((MethodInsnNode) n).desc.equals("()Lforestry/api/genetics/IAllele;")) {
					fix.add(((MethodInsnNode) n));
				}
			}
			if (fix.size() > 0) {
				// The allele getters now return IAlleleSpecies
				for (MethodInsnNode n : fix) {
					n.desc = "()Lforestry/api/genetics/IAlleleSpecies;";
				}
				BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.genetics.gui.AnalystPageMutations");
			} else {
				BinniePatcher.Patcher.logger.warn("Error in transforming binnie.genetics.gui.AnalystPageMutations");
			}
			break;
		}
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

    private byte[] patchPageMutationsSub(byte[] basicClass){
        ClassNode node = new ClassNode();
        ClassReader reader = new ClassReader(basicClass);
        reader.accept(node, 0);
        // Both initialise and onRenderBackground have to be patched
        boolean[] ok = {false,false};
        for (MethodNode method : node.methods) {
            if (!method.name.equals("initialise") && !method.name.equals("onRenderBackground")) continue;
            ArrayList<MethodInsnNode> fix = new ArrayList<>();
            for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
                if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) n).itf && (((MethodInsnNode) n).name.equals("getAllele0") || ((MethodInsnNode) n).name.equals("getAllele1")) && ((MethodInsnNode) n).desc.equals("()Lforestry/api/genetics/IAllele;")) {
                    fix.add(((MethodInsnNode) n));
                }
            }
            if (fix.size() > 0) {
                for (MethodInsnNode n : fix) {
                    n.desc = "()Lforestry/api/genetics/IAlleleSpecies;";
                }
                if(!ok[0]) ok[0] = true;
                else ok[1] = true;
            }
        }
        if (ok[0] && ok[1]) {
            BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.genetics.gui.AnalystPageMutations$1");
        } else {
            BinniePatcher.Patcher.logger.warn("Error in transforming binnie.genetics.gui.AnalystPageMutations$1");
        }
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        return writer.toByteArray();
    }

	private byte[] patchWoodPage(byte[] basicClass){
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for (MethodNode method : node.methods) {
			if (method.name.equals("<init>")) {
				ArrayList<AbstractInsnNode> flatten = new ArrayList<>();
				boolean collecting = false;
				// Collect everything from the getLogStacks call up to line 42
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					// On the getLogStacks call, the instruction just before it is recorded first,
					// then the call itself. Everything after that is recorded up to the marker for
					// 42, or to the method's end if that marker is absent.
					if (n.getType() == AbstractInsnNode.METHOD_INSN && ((MethodInsnNode) n).itf && ((MethodInsnNode) n).owner.equals("forestry/api/arboriculture/IAlleleTreeSpecies") && ((MethodInsnNode) n).name.equals("getLogStacks") && ((MethodInsnNode) n).desc.equals("()[Lnet/minecraft/item/ItemStack;")) {
						collecting = true;
						flatten.add(n.getPrevious());
					} else if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode) n).line == 42) {
						break;
					}
					if (collecting) {
						flatten.add(n);
					}
				}
				if (flatten.size() > 0) {
					// The first recorded node must be a MethodInsnNode. It is kept out of the
					// removals so the patch can be anchored after it, and then it is removed, so
					// the patch replaces the whole recorded run.
					MethodInsnNode start = ((MethodInsnNode) flatten.get(0));
					flatten.remove(0);
					for (AbstractInsnNode n : flatten) {
						method.instructions.remove(n);
					}
					// Add the single wood log to the set when it isn't null
					InsnList patch = new InsnList();
					// getWoodLog consumes the value left on the stack for the removed call, so
					// that value must be an ITreeGenome.
					patch.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/binniecore/FakeWorld", "getWoodLog", "(Lforestry/api/arboriculture/ITreeGenome;)Lnet/minecraft/item/ItemStack;", false));
					// Slot 7 is overwritten with the log stack, and slot 6 must already hold the
					// UniqueItemStackSet. A null log jumps straight to end, past the add.
					patch.add(new VarInsnNode(Opcodes.ASTORE, 7));
					patch.add(new VarInsnNode(Opcodes.ALOAD, 7));
					LabelNode end = new LabelNode();
					patch.add(new JumpInsnNode(Opcodes.IFNULL, end));
					patch.add(new VarInsnNode(Opcodes.ALOAD, 6));
					patch.add(new VarInsnNode(Opcodes.ALOAD, 7));
					patch.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/core/util/UniqueItemStackSet", "add", "(Lnet/minecraft/item/ItemStack;)Z", false));
					// Discards the boolean that add returns, leaving the stack as it was before
					// the patch.
					patch.add(new InsnNode(Opcodes.POP));
					patch.add(end);
					method.instructions.insert(start, patch);
					method.instructions.remove(start);
					BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.genetics.gui.AnalystPageWood");
					break;
				} else {
					BinniePatcher.Patcher.logger.warn("Error in transforming binnie.genetics.gui.AnalystPageWood");
					break;
				}
			}
		}
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchLabMachine(byte[] basicClass) {
		ClassNode node = new ClassNode();
		ClassReader reader = new ClassReader(basicClass);
		reader.accept(node, 0);
		for(MethodNode method : node.methods) {
			if(!method.name.equals("onRightClick")) continue;
			// Only strip the code when BuildCraft is missing
			if(Loader.isModLoaded("BuildCraft|Core")) break;
			// Drops the first five entries of the local variable table before any code is cut.
			for(int i = 0; i < 5;i++) method.localVariables.remove(0);
			ArrayList<AbstractInsnNode> removal = new ArrayList<>();
			boolean inRange = false;
			// Remove lines 137 to 151 and 177 to 182
			for(AbstractInsnNode n = method.instructions.getFirst();n != null;n = n.getNext()) {
				if(n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 137) {
					removal.add(n.getPrevious());
					inRange = true;
				} else if(n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 151) {
					removal.add(n);
					removal.add(n.getNext());
					inRange = false;
				} else if(n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 177) {
					inRange = true;
				} else if(n.getType() == AbstractInsnNode.LINE && ((LineNumberNode)n).line == 182) {
					removal.remove(removal.size()-1);
					inRange = false;
					break;
				}
				if(inRange) removal.add(n);
			}
			// Removal waits until after the walk so getNext stays valid during the scan. If none
			// of the markers were seen, nothing is removed and a warning is logged.
			if(removal.size() > 0) {
				for(AbstractInsnNode n : removal) {
					method.instructions.remove(n);
				}
				BinniePatcher.Patcher.logger.info("Succeeded in transforming binnie.genetics.machine.LaboratoryMachine$ComponentGUIHolder");
			} else {
				BinniePatcher.Patcher.logger.warn("Error in transforming binnie.genetics.machine.LaboratoryMachine$ComponentGUIHolder");
			}
			break;
		}
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}


}
