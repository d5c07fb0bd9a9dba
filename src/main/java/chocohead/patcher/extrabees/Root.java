/*
 * Rewrites a set of Extra Bees classes as they load, so their bytecode calls the Forestry
 * multiblock, bee-modifier, territory and circuit API types named in the new instructions.
 * transform picks one patcher per class from its transformed name and passes every other class
 * through unchanged. A patcher parses the bytes into an ASM ClassNode, sometimes dropping named
 * methods while reading. It then either edits descriptors, owners, interfaces, frames and
 * instruction runs in place, or writes whole new methods into a ClassWriter before the node
 * streams its kept members into it. The patches rely on each other at run time: the alveary tile
 * gains getMultiblockLogic and setUpdate, which the frame, hatchery and transmission code produced
 * here call. The writers compute neither frames nor maxima, so every frame and every stack or
 * local count written here is set by hand.
 */
package chocohead.patcher.extrabees;

import static chocohead.patcher.BinniePatcher.obfuscated;

import chocohead.patcher.BinniePatcher.Patcher;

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
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Holds no fields, so each transform call works only on the bytes it is given. The patchers share
 * nothing besides the imported naming flag and Patcher.logger.
 */
public final class Root implements IClassTransformer {
	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass) {
		// Dispatch compares transformedName, the dotted runtime name, so nested classes appear in
		// binary form with a dollar sign and must match exactly. At most one branch fires per
		// class. A class that matches none reaches the final return with its array untouched.
		if (transformedName.equals("binnie.extrabees.apiary.TileExtraBeeAlveary"))
			return patchGenericAlveary(basicClass);

		if (transformedName.equals("binnie.extrabees.genetics.ExtraBeesSpecies"))
			return patchBeeSpecies(basicClass);

		if (transformedName.equals("binnie.extrabees.genetics.ExtraBeeMutation"))
			return patchBeeMutations(basicClass);

		if (transformedName.equals("binnie.extrabees.products.EnumHoneyComb"))
			return patchCombs(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.ItemHiveFrame"))
			return patchFrames(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyFrame$ComponentFrameModifier"))
			return patchAlvearyFrameLogic(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.ComponentBeeModifier"))
			return patchBeeComponent(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyMutator$ComponentMutatorModifier"))
			return patchMutator(basicClass);

		// This nested class has the same simple name as the AlvearyFrame one matched above, so the
		// outer class name is what separates the two patches.
		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyHatchery$ComponentFrameModifier"))
			return patchHatchery(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyHatchery$PackageAlvearyHatchery"))
			return patchHatcheryTE(basicClass);

		if (transformedName.equals("binnie.extrabees.genetics.ExtraBeesFlowers"))
			return patchFlowerThing(basicClass);

		if (transformedName.equals("binnie.extrabees.genetics.effect.ExtraBeesEffect"))
			return patchBeeEffects(basicClass);

		if (transformedName.equals("binnie.extrabees.gui.database.ControlProductsBox"))
			return patchBeeControlBox(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyTransmission$ComponentTransmission"))
			return patchTransmission(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyTransmission$PackageAlvearyTransmission"))
			return patchTransmissionTE(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyStimulator$ComponentStimulatorModifier"))
			return patchStimulatorSocket(basicClass);

		if (transformedName.equals("binnie.extrabees.apiary.machine.AlvearyStimulator$SlotValidatorCircuit"))
			return patchStimulatorSlot(basicClass);

		if (transformedName.equals("binnie.extrabees.products.ModuleProducts"))
			return patchCombsRegistering(basicClass);

		return basicClass;
	}

	/**
	 * Rebuilds TileExtraBeeAlveary around a multiblock logic object held in structureLogic. The
	 * old lifecycle, storage and central-tile methods are dropped while reading, and three
	 * interfaces and one field type are swapped. Replacement constructors, delegating getters,
	 * NBT, packet and lifecycle methods and a ticking flag are then written ahead of the kept
	 * members.
	 */
	private byte[] patchGenericAlveary(byte[] basicClass) {
		// Returning null from visitMethod makes ClassReader skip that method, so the listed
		// methods never enter node.methods and cannot clash with the versions written below. Three
		// of the Minecraft hooks are listed under two names each, so the strip works under either
		// naming. updateEntity and getCentralTE get no replacement, so the inherited updateEntity
		// applies, and calls to getCentralTE have to be rewritten elsewhere, as the
		// wearOutEquipment edit in patchAlvearyFrameLogic does.
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				//First up strip the methods
				if (name.equals("<init>") || name.equals("func_145845_h") || name.equals("func_145839_a") || name.equals("func_145841_b") || name.equals("getCentralTE") || name.equals("updateEntity") || name.equals("readFromNBT") || name.equals("writeToNBT")) // Bye bye all these methods, you're coming back with ones which do something
					return null;

				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);

		// Interfaces are replaced by position, so the class has to declare at least three, in the
		// order these stand for; a shorter list makes set throw IndexOutOfBoundsException. The
		// lifecycle bodies below pass this where an IMultiblockComponent is expected, so the
		// tile's interface set has to supply that type.
		node.interfaces.set(0, "forestry/api/multiblock/IAlvearyComponent");//IAlvearyComponent
		node.interfaces.set(1, "forestry/api/multiblock/IAlvearyComponent$BeeModifier");//IAlvearyComponent.BeeModifier
		node.interfaces.set(2, "forestry/api/multiblock/IAlvearyComponent$BeeListener");//IAlvearyComponent.BeeListener
		
		// Field 1 is retyped in place. The accessors below read it as structureLogic with this
		// descriptor, so the declared field order must put that field second; otherwise each
		// GETFIELD of structureLogic would name a descriptor that no field has.
		node.fields.get(1).desc = "Lforestry/api/multiblock/IMultiblockLogicAlveary;";//IMultiblockLogicAlveary

		// Flags 0 mean ASM computes neither frames nor maximum stack and locals, so every
		// visitFrame and visitMaxs in this method is taken exactly as written. After editing a
		// body, recount its peak stack and locals by hand.
		ClassWriter writer = new ClassWriter(0);
		//The constructors
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		// In the no-argument constructor, the TileEntityMachine constructor runs first, then
		// startVariables sets the fields and emits the RETURN. visitMaxs(3, 1) covers the peak
		// inside startVariables, where this, a new ArrayList and its duplicate share the stack.
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/machines/TileEntityMachine", "<init>", "()V", false);
		// startVariables already emits RETURN, so nothing may be added between this call and the
		// end label.
		startVariables(method);
		Label end = new Label();
		method.visitLabel(end);
		// Local variable entries only inform debuggers. The labels bracket the whole body, so this
		// is named throughout.
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();

		// The package constructor forwards the AlvearyPackage to
		// TileEntityMachine(MachinePackage). The createTileEntity bodies written by
		// patchHatcheryTE and patchTransmissionTE invoke this exact descriptor, so a change here
		// has to be mirrored there. It has two locals: this and the package.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Lbinnie/extrabees/apiary/machine/AlvearyMachine$AlvearyPackage;)V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/machines/TileEntityMachine", "<init>", "(Lbinnie/core/machines/MachinePackage;)V", false);
		startVariables(method);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("alvearyPackage", "Lbinnie/extrabees/apiary/machine/AlvearyMachine$AlvearyPackage;", null, start, end, 1);
		method.visitMaxs(3, 2);
		method.visitEnd();

		//Redirect the coordinate & multiblock logic getters
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		// Builds a new ChunkCoordinates from the tile's own coordinate fields, choosing each field
		// name by the imported flag. Peak stack is 5 (the object, its duplicate and three ints),
		// as declared below.
		method.visitTypeInsn(Opcodes.NEW, "net/minecraft/util/ChunkCoordinates");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", obfuscated ? "field_145851_c" : "xCoord", "I");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", obfuscated ? "field_145848_d" : "yCoord", "I");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", obfuscated ? "field_145849_e" : "zCoord", "I");
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/util/ChunkCoordinates", "<init>", "(III)V", false);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(5, 1);
		method.visitEnd();

		// Returns structureLogic typed as IMultiblockLogic. Patched code in
		// ComponentFrameModifier, the hatchery and the transmission reaches the alveary through
		// this method with INVOKEVIRTUAL and this descriptor, then casts the result to the alveary
		// logic type it needs.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getMultiblockLogic", "()Lforestry/api/multiblock/IMultiblockLogic;", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(1, 1);
		method.visitEnd();

		//Gut onMachineAssembled() and onMachineBroken(), getOwner() asks the machine
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "onMachineAssembled", "(Lforestry/api/multiblock/IMultiblockController;Lnet/minecraft/util/ChunkCoordinates;Lnet/minecraft/util/ChunkCoordinates;)V", null, null);
		// onMachineAssembled and onMachineBroken get empty bodies. They use zero stack, with
		// locals sized for this plus the declared parameters: 4 and 1.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("multiblockController", "Lforestry/api/multiblock/IMultiblockController;", null, start, end, 1);
		method.visitLocalVariable("minCoord", "Lnet/minecraft/util/ChunkCoordinates;", null, start, end, 2);
		method.visitLocalVariable("maxCoord", "Lnet/minecraft/util/ChunkCoordinates;", null, start, end, 3);
		method.visitMaxs(0, 4);
		method.visitEnd();

		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "onMachineBroken", "()V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(0, 1);
		method.visitEnd();

		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getOwner", "()Lcom/mojang/authlib/GameProfile;", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		// getOwner asks the machine returned by getMachine rather than reading a stored field, so
		// the owner is whatever that machine reports.
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "getMachine", "()Lbinnie/core/machines/Machine;", false);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/machines/Machine", "getOwner", "()Lcom/mojang/authlib/GameProfile;", false);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(2, 1);
		method.visitEnd();

		//Patch in our own data storing logic
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, obfuscated ? "func_145839_a" : "readFromNBT", "(Lnet/minecraft/nbt/NBTTagCompound;)V", null, null);
		// readFromNBT runs the superclass read first, lets structureLogic read the same compound,
		// then restores the flag from the TICKING key. NBTTagCompound.getBoolean yields false for
		// a missing key, so a tag without TICKING leaves update false. Peak stack is 3: this, the
		// compound and the key string.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		// INVOKESPECIAL on TileEntity starts the lookup at this class's direct superclass, so it
		// runs the nearest override, as super.readFromNBT would.
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/tileentity/TileEntity", obfuscated ? "func_145839_a" : "readFromNBT", "(Lnet/minecraft/nbt/NBTTagCompound;)V", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogic", "readFromNBT", "(Lnet/minecraft/nbt/NBTTagCompound;)V", true);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitLdcInsn("TICKING");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/nbt/NBTTagCompound", obfuscated ? "func_74767_n" : "getBoolean", "(Ljava/lang/String;)Z", false);
		method.visitFieldInsn(Opcodes.PUTFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "update", "Z");
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("data", "Lnet/minecraft/nbt/NBTTagCompound;", null, start, end, 1);
		method.visitMaxs(3, 2);
		method.visitEnd();

		// writeToNBT mirrors readFromNBT in the same order and under the same TICKING key. The two
		// keys have to stay identical or the flag is lost on reload. Peak stack is 3: the
		// compound, the key and the flag value.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, obfuscated ? "func_145841_b" : "writeToNBT", "(Lnet/minecraft/nbt/NBTTagCompound;)V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/tileentity/TileEntity", obfuscated ? "func_145841_b" : "writeToNBT", "(Lnet/minecraft/nbt/NBTTagCompound;)V", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogic", "writeToNBT", "(Lnet/minecraft/nbt/NBTTagCompound;)V", true);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitLdcInsn("TICKING");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "update", "Z");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/nbt/NBTTagCompound", obfuscated ? "func_74757_a" : "setBoolean", "(Ljava/lang/String;Z)V", false);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("data", "Lnet/minecraft/nbt/NBTTagCompound;", null, start, end, 1);
		method.visitMaxs(3, 2);
		method.visitEnd();

		//Add a flag to support turning updating off
		writer.visitField(Opcodes.ACC_PRIVATE, "update", "Z", null, null).visitEnd();

		// The update field added just above starts false. A tile built by either constructor
		// therefore reports canUpdate false until setUpdate(true) runs or a stored TICKING of true
		// is read.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "canUpdate", "()Z", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "update", "Z");
		method.visitInsn(Opcodes.IRETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(1, 1);
		method.visitEnd();

		//Chainable setter for the flag
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "setUpdate", "(Z)Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, null);
		// Returns this after storing the flag, so createTileEntity can chain new
		// TileExtraBeeAlveary(package).setUpdate(true) and hand back the result without a local.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ILOAD, 1);
		method.visitFieldInsn(Opcodes.PUTFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "update", "Z");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("u", "Z", null, start, end, 1);
		method.visitMaxs(2, 2);
		method.visitEnd();

		// invalidate, validate and onChunkUnload share one pattern: the TileEntity version runs
		// first, then structureLogic receives the world and this as the component. They are final,
		// so a subclass cannot override them and drop the logic call. Peak stack is 3: logic,
		// world and this.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, obfuscated ? "func_145843_s" : "invalidate", "()V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/tileentity/TileEntity", obfuscated ? "func_145843_s" : "invalidate", "()V", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", obfuscated ? "field_145850_b" : "worldObj", "Lnet/minecraft/world/World;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogic", "invalidate", "(Lnet/minecraft/world/World;Lforestry/api/multiblock/IMultiblockComponent;)V", true);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();

		method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, obfuscated ? "func_145829_t" : "validate", "()V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/tileentity/TileEntity", obfuscated ? "func_145829_t" : "validate", "()V", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", obfuscated ? "field_145850_b" : "worldObj", "Lnet/minecraft/world/World;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogic", "validate", "(Lnet/minecraft/world/World;Lforestry/api/multiblock/IMultiblockComponent;)V", true);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();

		method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, "onChunkUnload", "()V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraft/tileentity/TileEntity", "onChunkUnload", "()V", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", obfuscated ? "field_145850_b" : "worldObj", "Lnet/minecraft/world/World;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogic", "onChunkUnload", "(Lnet/minecraft/world/World;Lforestry/api/multiblock/IMultiblockComponent;)V", true);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();

		method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, "onDataPacket", "(Lnet/minecraft/network/NetworkManager;Lnet/minecraft/network/play/server/S35PacketUpdateTileEntity;)V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		// Takes the NBT from the update packet into local 3 and hands it to structureLogic. It
		// then passes it to this tile's own decodeDescriptionPacket through INVOKEVIRTUAL, so an
		// override in a subclass would run in place of the empty stub below. Local 3's scope
		// starts at NBTDefined, after its store.
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/network/play/server/S35PacketUpdateTileEntity", "func_148857_g", "()Lnet/minecraft/nbt/NBTTagCompound;", false);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label NBTDefined = new Label();
		method.visitLabel(NBTDefined);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogic", "decodeDescriptionPacket", "(Lnet/minecraft/nbt/NBTTagCompound;)V", true);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "decodeDescriptionPacket", "(Lnet/minecraft/nbt/NBTTagCompound;)V", false);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("network", "Lnet/minecraft/network/NetworkManager;", null, start, end, 1);
		method.visitLocalVariable("packet", "Lnet/minecraft/network/play/server/S35PacketUpdateTileEntity;", null, start, end, 2);
		method.visitLocalVariable("nbtData", "Lnet/minecraft/nbt/NBTTagCompound;", null, NBTDefined, end, 3);
		method.visitMaxs(2, 4);
		method.visitEnd();

		//Stubbed out network packet handling
		method = writer.visitMethod(Opcodes.ACC_PROTECTED, "encodeDescriptionPacket", "(Lnet/minecraft/nbt/NBTTagCompound;)V", null, null);
		// encodeDescriptionPacket and decodeDescriptionPacket have empty bodies. They give the
		// INVOKEVIRTUAL in onDataPacket a target on this class.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("packetData", "Lnet/minecraft/nbt/NBTTagCompound;", null, start, end, 1);
		method.visitMaxs(0, 2);
		method.visitEnd();

		method = writer.visitMethod(Opcodes.ACC_PROTECTED, "decodeDescriptionPacket", "(Lnet/minecraft/nbt/NBTTagCompound;)V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", null, start, end, 0);
		method.visitLocalVariable("packetData", "Lnet/minecraft/nbt/NBTTagCompound;", null, start, end, 1);
		method.visitMaxs(0, 2);
		method.visitEnd();

		//Spit out our rewritten class
		node.accept(writer);
		// Logged unconditionally: this patch does not check whether the interface, field or method
		// edits matched anything.
		Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.TileExtraBeeAlveary");
		return writer.toByteArray();
	}

	/**
	 * Emits the field initialisers shared by both constructors: init false, masterY -99, tiles a
	 * new ArrayList, and structureLogic a fresh alveary logic from MultiblockManager.logicFactory.
	 * It also emits the closing RETURN, so callers must place it last. The factory is read during
	 * construction, so logicFactory has to be set before any alveary tile is built, or
	 * INVOKEINTERFACE throws NullPointerException.
	 */
	private void startVariables(MethodVisitor method) {
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitInsn(Opcodes.ICONST_0);
		method.visitFieldInsn(Opcodes.PUTFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "init", "Z");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitIntInsn(Opcodes.BIPUSH, -99);
		method.visitFieldInsn(Opcodes.PUTFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "masterY", "I");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitTypeInsn(Opcodes.NEW, "java/util/ArrayList");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V", false);
		method.visitFieldInsn(Opcodes.PUTFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "tiles", "Ljava/util/List;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/multiblock/MultiblockManager", "logicFactory", "Lforestry/api/multiblock/IMultiblockLogicFactory;");
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogicFactory", "createAlvearyLogic", "()Lforestry/api/multiblock/IMultiblockLogicAlveary;", true);
		method.visitFieldInsn(Opcodes.PUTFIELD, "binnie/extrabees/apiary/TileExtraBeeAlveary", "structureLogic", "Lforestry/api/multiblock/IMultiblockLogicAlveary;");
		method.visitInsn(Opcodes.RETURN);
	}

	private byte[] patchBeeSpecies(byte[] basicClass) {
		// Drops getProductChances and getSpecialtyChances while reading, so the versions written
		// below replace them without duplicates.
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if (name.equals("getProductChances") || name.equals("getSpecialtyChances"))
					return null;//Rewritten below

				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);

		// Holds one flag per expected edit: the getProducts redirect in doInit, the getAllele
		// retyping in getGeneticAdvancement, and the string swap in getResearchSuitability.
		// Success is logged only when all three are set.
		boolean[] ok = { false, false, false };
		for (MethodNode method : node.methods)
			if (method.name.equals("doInit")) {
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.METHOD_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;

						// Takes the first interface call to IAlleleBeeSpecies.getProducts and
						// turns it into a static call to the genetics Root helper, with the
						// species as its single argument. The receiver already on the stack
						// becomes that argument, so the stack shape is unchanged. The break leaves
						// only the instruction loop, so later calls in doInit are untouched.
						if (insn.itf && insn.owner.equals("forestry/api/apiculture/IAlleleBeeSpecies"))
							if (insn.name.equals("getProducts")) {
								method.instructions.set(n, new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/genetics/Root", "getProducts", "(Lforestry/api/apiculture/IAlleleBeeSpecies;)Ljava/util/Map;", false));
								ok[0] = true;
								break;
							}
					}

			} else if (method.name.equals("getGeneticAdvancement")) {
				// Interface calls to getAllele0 or getAllele1 that return IAllele are gathered,
				// then retyped to return IAlleleSpecies, the same return type patchBeeMutations
				// gives those methods on ExtraBeeMutation. ok[1] is set when at least one was
				// found.
				ArrayList<MethodInsnNode> fix = new ArrayList<>();
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (n.getType() == AbstractInsnNode.METHOD_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;

						if (insn.itf)
							if (insn.name.equals("getAllele0") || insn.name.equals("getAllele1"))
								if (insn.desc.equals("()Lforestry/api/genetics/IAllele;"))
									fix.add(insn);
					}
				}

				if (fix.size() > 0) {
					for (MethodInsnNode insn : fix)
						insn.desc = "()Lforestry/api/genetics/IAlleleSpecies;";

					ok[1] = true;
				}
				break;

			} else if (method.name.equals("getResearchSuitability"))
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.LDC_INSN)
						if (((LdcInsnNode) n).cst.equals("beeComb")) {
							((LdcInsnNode) n).cst = "beeCombs";
							// Only the first LDC equal to beeComb is changed to beeCombs; the
							// break leaves the instruction loop.
							ok[2] = true;
							break;
						}

		// A failed edit only changes the log level: the class is still written out with whichever
		// edits did match.
		if (ok[0] && ok[1] && ok[2])
			Patcher.logger.info("Succeeded in transforming binnie.extrabees.genetics.ExtraBeesSpecies");
		else Patcher.logger.warn("Error in transforming binnie.extrabees.genetics.ExtraBeesSpecies");

		ClassWriter writer = new ClassWriter(0);
		//getProductChances() maps the products' Integer chances to Floats out of 1
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getProductChances", "()Ljava/util/Map;", "()Ljava/util/Map<Lnet/minecraft/item/ItemStack;Ljava/lang/Float;>;", null);
		// The rewritten getProductChances copies products into a new HashMap, converting each
		// Integer chance to a float divided by 100, so 25 becomes 0.25f and 100 becomes 1.0f.
		// Locals: 0 this, 1 the result map, 2 the current stack, 3 the iterator, for a maxLocals
		// of 4.
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "java/util/HashMap");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/HashMap", "<init>", "()V", false);
		method.visitVarInsn(Opcodes.ASTORE, 1);
		Label outDefined = new Label();
		method.visitLabel(outDefined);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeesSpecies", "products", "Ljava/util/HashMap;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/HashMap", "keySet", "()Ljava/util/Set;", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Set", "iterator", "()Ljava/util/Iterator;", true);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label loopEnd = new Label();
		// The loop test sits at loopEnd and this GOTO reaches it first. An empty products map
		// therefore goes straight to hasNext, which is false, and the method returns an empty map.
		method.visitJumpInsn(Opcodes.GOTO, loopEnd);
		Label loopStart = new Label();
		method.visitLabel(loopStart);
		// Full frame for the loop head. Slot 2 is TOP because item has not been stored yet on the
		// first jump into the loop; the F_SAME frame at loopEnd repeats these locals.
		method.visitFrame(Opcodes.F_FULL, 4, new Object[] {"binnie/extrabees/genetics/ExtraBeesSpecies", "java/util/Map", Opcodes.TOP, "java/util/Iterator"}, 0, new Object[] {});
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
		method.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/item/ItemStack");
		method.visitVarInsn(Opcodes.ASTORE, 2);
		Label itemDefined = new Label();
		method.visitLabel(itemDefined);

		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeesSpecies", "products", "Ljava/util/HashMap;");
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/HashMap", "get", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
		method.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Integer");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Integer", "intValue", "()I", false);
		// I2F followed by FDIV by 100f divides in float, so 33 gives about 0.33f rather than the 0
		// an int division would give.
		method.visitInsn(Opcodes.I2F);
		method.visitLdcInsn(100f);
		method.visitInsn(Opcodes.FDIV);
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
		// Map.put returns the previous value. POP discards it so the stack is empty again at the
		// loop test, matching the F_SAME frame there.
		method.visitInsn(Opcodes.POP);

		method.visitLabel(loopEnd);
		// Attaches a line-number entry to the loop test; it affects only stack traces and
		// debuggers.
		method.visitLineNumber(809, loopEnd);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
		method.visitJumpInsn(Opcodes.IFNE, loopStart);

		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/genetics/ExtraBeesSpecies;", null, start, end, 0);
		method.visitLocalVariable("out", "Ljava/util/Map;", "Ljava/util/Map<Lnet/minecraft/item/ItemStack;Ljava/lang/Float;>;", outDefined, end, 1);
		method.visitLocalVariable("item", "Lnet/minecraft/item/ItemStack;", null, itemDefined, loopEnd, 2);
		// Peak stack is 4: the map, the key, the products map and the key again before
		// HashMap.get.
		method.visitMaxs(4, 4);
		method.visitEnd();

		//getSpecialtyChances() maps the specialties' Integer chances to Floats out of 1
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getSpecialtyChances", "()Ljava/util/Map;", "()Ljava/util/Map<Lnet/minecraft/item/ItemStack;Ljava/lang/Float;>;", null);
		// getSpecialtyChances is the same loop over specialties, with the same local layout,
		// frames and maxima. Keep the two bodies in step when changing either.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "java/util/HashMap");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/HashMap", "<init>", "()V", false);
		method.visitVarInsn(Opcodes.ASTORE, 1);
		outDefined = new Label();
		method.visitLabel(outDefined);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeesSpecies", "specialties", "Ljava/util/HashMap;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/HashMap", "keySet", "()Ljava/util/Set;", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Set", "iterator", "()Ljava/util/Iterator;", true);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		loopEnd = new Label();
		method.visitJumpInsn(Opcodes.GOTO, loopEnd);
		loopStart = new Label();
		method.visitLabel(loopStart);
		method.visitFrame(Opcodes.F_FULL, 4, new Object[] {"binnie/extrabees/genetics/ExtraBeesSpecies", "java/util/Map", Opcodes.TOP, "java/util/Iterator"}, 0, new Object[] {});
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
		method.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/item/ItemStack");
		method.visitVarInsn(Opcodes.ASTORE, 2);
		itemDefined = new Label();
		method.visitLabel(itemDefined);

		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeesSpecies", "specialties", "Ljava/util/HashMap;");
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/HashMap", "get", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
		method.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Integer");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Integer", "intValue", "()I", false);
		method.visitInsn(Opcodes.I2F);
		method.visitLdcInsn(100f);
		method.visitInsn(Opcodes.FDIV);
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
		method.visitInsn(Opcodes.POP);

		method.visitLabel(loopEnd);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
		method.visitJumpInsn(Opcodes.IFNE, loopStart);

		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/genetics/ExtraBeesSpecies;", null, start, end, 0);
		method.visitLocalVariable("out", "Ljava/util/Map;", "Ljava/util/Map<Lnet/minecraft/item/ItemStack;Ljava/lang/Float;>;", outDefined, end, 1);
		method.visitLocalVariable("item", "Lnet/minecraft/item/ItemStack;", null, itemDefined, loopEnd, 2);
		method.visitMaxs(4, 4);
		method.visitEnd();
		// Streams the class header, the fields and the kept methods into the writer, which already
		// holds the two new methods.
		node.accept(writer);

		return writer.toByteArray();
	}

	/**
	 * Retypes getAllele0 and getAllele1 to return IAlleleSpecies. In getChance it replaces the
	 * block between the line nodes for 436 and 444 and swaps the coordinate getters. It assumes
	 * getChance's local layout: 1 housing, 2 and 3 alleles, 4 and 5 genomes, 6 world, 7 to 9 ints,
	 * 10 biome, 11 float. getChance is retyped to Forestry 4's bee species and genomes.
	 */
	private byte[] patchBeeMutations(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		// getAllele0 and getAllele1 only get new return descriptors; their bodies are left as they
		// are.
		for (MethodNode method : node.methods)
			if (method.name.equals("getAllele0")) {
				method.desc = "()Lforestry/api/genetics/IAlleleSpecies;";
			} else if (method.name.equals("getAllele1")) {
				method.desc = "()Lforestry/api/genetics/IAlleleSpecies;";
			} else if (method.name.equals("getChance")) {
				// Only the descriptor of getChance changes, and the body keeps its old local
				// types. The frames added below still describe slots 2 to 5 as IAllele and
				// IGenome, and the genomes in slots 4 and 5 are cast to IBeeGenome before being
				// passed on.
				method.desc = "(Lforestry/api/apiculture/IBeeHousing;Lforestry/api/apiculture/IAlleleBeeSpecies;Lforestry/api/apiculture/IAlleleBeeSpecies;Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeGenome;)F";
				// Each of these holds the last getXCoord, getYCoord or getZCoord interface call
				// found right after a local load; a later match overwrites an earlier one.
				MethodInsnNode x = null, y = null, z = null;
				boolean collecting = false;
				ArrayList<AbstractInsnNode> flatten = new ArrayList<>();
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (n.getType() == AbstractInsnNode.METHOD_INSN && n.getPrevious().getType() == AbstractInsnNode.VAR_INSN) {//Coordinate getters called on a local
						MethodInsnNode insn = (MethodInsnNode) n;
						if (insn.itf) {//Found one
							if (insn.name.equals("getXCoord"))
								x = insn;
							else if (insn.name.equals("getYCoord"))
								y = insn;
							else if (insn.name.equals("getZCoord"))
								z = insn;

						}
					} else if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode) n).line == 436) {//Start of the lines to replace
						// Collection starts with the line-number node for 436 itself and keeps
						// every node after it. The 444 line node breaks the loop before it is
						// added, so the last collected node is whatever directly precedes that
						// line node.
						collecting = true;
					} else if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode) n).line == 444) {//End of the lines to replace
						break;//End of data to collect
					}
					
					if (collecting)
						flatten.add(n);
				}

				if (flatten.size() > 0) {
					LabelNode end = (LabelNode) flatten.get(flatten.size() - 1);
					flatten.remove(flatten.size() - 1);//Yank the end label
					// The first five collected nodes, the 436 line node and the four after it, are
					// only dropped from the list, so they stay in the method. The sixth must be a
					// VarInsnNode, or the cast below throws ClassCastException.
					for (int i = 0; i < 5; i++)
						flatten.remove(0);//Yank the line at the top to merge it into our next line
					// start is the anchor: the new code is inserted after it and then it is
					// removed, so the replacement takes its exact place.
					VarInsnNode start = (VarInsnNode) flatten.get(0);//Get the first new var insn
					flatten.remove(0);
					// Every node between the anchor and the 444 label is removed from the method.
					for (AbstractInsnNode n : flatten)
						method.instructions.remove(n);

					// The new code runs in three parts. First, local 11 is set to chance as a
					// float times the beekeeping mode's getMutationModifier(genome0, genome1, 1f).
					// Second, local 11 is multiplied by each housing modifier's factor. Third, the
					// rounded value is returned when the parents match the mutation's species in
					// either order; otherwise control jumps to the 444 label.
					InsnList l = new InsnList();
					l.add(new VarInsnNode(Opcodes.ALOAD, 0));
					l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeeMutation", "chance", "I"));
					l.add(new InsnNode(Opcodes.I2F));
					l.add(new FieldInsnNode(Opcodes.GETSTATIC, "binnie/Binnie", "Genetics", "Lbinnie/core/genetics/ManagerGenetics;"));
					l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/core/genetics/ManagerGenetics", "getBeeRoot", "()Lforestry/api/apiculture/IBeeRoot;", false));
					l.add(new VarInsnNode(Opcodes.ALOAD, 6));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeRoot", "getBeekeepingMode", "(Lnet/minecraft/world/World;)Lforestry/api/apiculture/IBeekeepingMode;", true));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeekeepingMode", "getBeeModifier", "()Lforestry/api/apiculture/IBeeModifier;", true));
					l.add(new VarInsnNode(Opcodes.ALOAD, 4));
					l.add(new TypeInsnNode(Opcodes.CHECKCAST, "forestry/api/apiculture/IBeeGenome"));
					l.add(new VarInsnNode(Opcodes.ALOAD, 5));
					l.add(new TypeInsnNode(Opcodes.CHECKCAST, "forestry/api/apiculture/IBeeGenome"));
					l.add(new InsnNode(Opcodes.FCONST_1));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeModifier", "getMutationModifier", "(Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeGenome;F)F", true));
					l.add(new InsnNode(Opcodes.FMUL));
					// For example, chance 10 with a mode factor of 0.75 stores 7.5f here. With no
					// housing modifiers Math.round later gives 8 and 8.0f is returned; one housing
					// modifier of 2 makes it 15f, returned as 15.0f.
					l.add(new VarInsnNode(Opcodes.FSTORE, 11));
					LabelNode finalChanceDefined = new LabelNode();
					l.add(finalChanceDefined);
					l.add(new VarInsnNode(Opcodes.ALOAD, 1));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getBeeModifiers", "()Ljava/lang/Iterable;", true));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "java/lang/Iterable", "iterator", "()Ljava/util/Iterator;", true));
					// Locals 12 (the current modifier) and 13 (the iterator) are slots beyond the
					// existing layout; maxLocals is raised by 2 for them below.
					l.add(new VarInsnNode(Opcodes.ASTORE, 13));
					LabelNode loopEnd = new LabelNode();
					// The loop jumps to the hasNext test first, so a housing with no modifiers
					// leaves local 11 at the mode-adjusted value.
					l.add(new JumpInsnNode(Opcodes.GOTO, loopEnd));
					LabelNode loopStart = new LabelNode();
					l.add(loopStart);
					// Full frame at the loop head with 14 locals. Slot 12 is TOP because mod has
					// not been stored on the first jump, and slot 13 holds the iterator. The
					// F_SAME at loopEnd reuses this frame.
					l.add(new FrameNode(Opcodes.F_FULL, 14, new Object[] {"binnie/extrabees/genetics/ExtraBeeMutation", "forestry/api/apiculture/IBeeHousing", "forestry/api/genetics/IAllele", "forestry/api/genetics/IAllele", "forestry/api/genetics/IGenome", "forestry/api/genetics/IGenome", "net/minecraft/world/World", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/world/biome/BiomeGenBase", Opcodes.FLOAT, Opcodes.TOP, "java/util/Iterator"}, 0, new Object[] {}));
					l.add(new VarInsnNode(Opcodes.ALOAD, 13));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true));
					l.add(new TypeInsnNode(Opcodes.CHECKCAST, "forestry/api/apiculture/IBeeModifier"));
					l.add(new VarInsnNode(Opcodes.ASTORE, 12));
					LabelNode modDefined = new LabelNode();
					l.add(modDefined);

					// Peak stack here is 5: the running float, the modifier, two genomes and 1f.
					// maxStack is raised by one below.
					l.add(new VarInsnNode(Opcodes.FLOAD, 11));
					l.add(new VarInsnNode(Opcodes.ALOAD, 12));
					l.add(new VarInsnNode(Opcodes.ALOAD, 4));
					l.add(new TypeInsnNode(Opcodes.CHECKCAST, "forestry/api/apiculture/IBeeGenome"));
					l.add(new VarInsnNode(Opcodes.ALOAD, 5));
					l.add(new TypeInsnNode(Opcodes.CHECKCAST, "forestry/api/apiculture/IBeeGenome"));
					l.add(new InsnNode(Opcodes.FCONST_1));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeModifier", "getMutationModifier", "(Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeGenome;F)F", true));
					l.add(new InsnNode(Opcodes.FMUL));
					l.add(new VarInsnNode(Opcodes.FSTORE, 11));
					l.add(loopEnd);
					l.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
					l.add(new VarInsnNode(Opcodes.ALOAD, 13));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true));
					l.add(new JumpInsnNode(Opcodes.IFNE, loopStart));

					// Species are compared by UID string rather than by object identity: species0
					// must match the allele in slot 2 and species1 the allele in slot 3.
					l.add(new VarInsnNode(Opcodes.ALOAD, 0));
					l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeeMutation", "species0", "Lforestry/api/apiculture/IAlleleBeeSpecies;"));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IAlleleBeeSpecies", "getUID", "()Ljava/lang/String;", true));
					l.add(new VarInsnNode(Opcodes.ALOAD, 2));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/IAllele", "getUID", "()Ljava/lang/String;", true));
					l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false));
					LabelNode firstSpeciesNotEqual = new LabelNode();
					l.add(new JumpInsnNode(Opcodes.IFEQ, firstSpeciesNotEqual));
					l.add(new VarInsnNode(Opcodes.ALOAD, 0));
					l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeeMutation", "species1", "Lforestry/api/apiculture/IAlleleBeeSpecies;"));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IAlleleBeeSpecies", "getUID", "()Ljava/lang/String;", true));
					l.add(new VarInsnNode(Opcodes.ALOAD, 3));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/IAllele", "getUID", "()Ljava/lang/String;", true));
					l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false));
					l.add(new JumpInsnNode(Opcodes.IFEQ, firstSpeciesNotEqual));
					// Math.round(float) returns an int, so the result is rounded to a whole number
					// and widened back to float: 7.5f becomes 8.0f and 7.4f becomes 7.0f.
					l.add(new VarInsnNode(Opcodes.FLOAD, 11));
					l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Math", "round", "(F)I", false));
					l.add(new InsnNode(Opcodes.I2F));
					l.add(new InsnNode(Opcodes.FRETURN));

					// The second test swaps the pairing: species1 against slot 2 and species0
					// against slot 3. Its frame lists 12 locals, leaving the loop's slots 12 and
					// 13 out.
					l.add(firstSpeciesNotEqual);
					l.add(new FrameNode(Opcodes.F_FULL, 12, new Object[] {"binnie/extrabees/genetics/ExtraBeeMutation", "forestry/api/apiculture/IBeeHousing", "forestry/api/genetics/IAllele", "forestry/api/genetics/IAllele", "forestry/api/genetics/IGenome", "forestry/api/genetics/IGenome", "net/minecraft/world/World", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/world/biome/BiomeGenBase", Opcodes.FLOAT}, 0, new Object[] {}));
					l.add(new VarInsnNode(Opcodes.ALOAD, 0));
					l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeeMutation", "species1", "Lforestry/api/apiculture/IAlleleBeeSpecies;"));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IAlleleBeeSpecies", "getUID", "()Ljava/lang/String;", true));
					l.add(new VarInsnNode(Opcodes.ALOAD, 2));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/IAllele", "getUID", "()Ljava/lang/String;", true));
					l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false));
					// A failed comparison in the swapped order jumps to the 444 label, so the code
					// after the replaced block decides the result.
					l.add(new JumpInsnNode(Opcodes.IFEQ, end));
					l.add(new VarInsnNode(Opcodes.ALOAD, 0));
					l.add(new FieldInsnNode(Opcodes.GETFIELD, "binnie/extrabees/genetics/ExtraBeeMutation", "species0", "Lforestry/api/apiculture/IAlleleBeeSpecies;"));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IAlleleBeeSpecies", "getUID", "()Ljava/lang/String;", true));
					l.add(new VarInsnNode(Opcodes.ALOAD, 3));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/genetics/IAllele", "getUID", "()Ljava/lang/String;", true));
					l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false));
					l.add(new JumpInsnNode(Opcodes.IFEQ, end));
					l.add(new VarInsnNode(Opcodes.FLOAD, 11));
					l.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Math", "round", "(F)I", false));
					l.add(new InsnNode(Opcodes.I2F));
					l.add(new InsnNode(Opcodes.FRETURN));
					// InsnList.insert moves every node out of l. Inserting after start and then
					// removing start leaves the new code exactly where the anchor was.
					method.instructions.insert(start, l);
					method.instructions.remove(start);

					// Assumes the last local variable entry describes slot 11. It is retyped to
					// float, and its scope now begins after the first store of the new chance
					// value.
					method.localVariables.get(method.localVariables.size() - 1).desc = "F";
					method.localVariables.get(method.localVariables.size() - 1).start = finalChanceDefined;
					// mod's scope runs from its store to the loop test, the range in which slot 12
					// holds a modifier.
					method.localVariables.add(new LocalVariableNode("mod", "Lforestry/api/apiculture/IBeeModifier;", null, modDefined, loopEnd, 12));
					// Adds two local slots, 12 and 13, and one more stack slot for the deeper
					// modifier calls.
					method.maxLocals += 2;
					method.maxStack += 1;
				}

				// Runs only when all three getters were found. Each getter call on the housing
				// becomes getCoordinates() followed by a field read of ChunkCoordinates. The
				// housing loaded by the preceding local load stays the receiver, and the result is
				// still an int.
				if (x != null && y != null && z != null) {
					//The x coordinate is a field of `ChunkCoordinates` so replace the call with a field access
					method.instructions.insert(x, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71574_a" : "posX", "I"));
					//And drop a ChunkCoordinates getCoordinates() call to get one
					method.instructions.set(x, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));

					//Same for each of y & z
					method.instructions.insert(y, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71572_b" : "posY", "I"));
					// set detaches the old node, so the field read is inserted after it first. The
					// new call then takes its place, with the field read still following.
					method.instructions.set(y, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));

					method.instructions.insert(z, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71573_c" : "posZ", "I"));
					method.instructions.set(z, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));
				}
			}

		// Logged regardless of whether the block or the getters were found.
		Patcher.logger.info("Succeeded in transforming binnie.extrabees.genetics.ExtraBeeMutation");
		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchCombs(byte[] basicClass) {
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				// addRecipe is dropped while reading and rebuilt below with Float chances.
				if (name.equals("addRecipe"))
					return null;

				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);

		//Replace the whole method
		ClassWriter writer = new ClassWriter(0);
		// The new addRecipe copies products into a LinkedHashMap sized to the map, which keeps the
		// products' iteration order, and converts each Integer to value / 100f, so 30 becomes
		// 0.3f. It then registers a centrifuge recipe with the int 20, the stack returned by
		// get(1) as input, and the converted map. Locals: 0 this, 1 out, 2 entry, 3 iterator.
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "addRecipe", "()V", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "java/util/LinkedHashMap");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/products/EnumHoneyComb", "products", "Ljava/util/Map;");
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "size", "()I", true);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/LinkedHashMap", "<init>", "(I)V", false);
		method.visitVarInsn(Opcodes.ASTORE, 1);
		Label outDeclared = new Label();
		method.visitLabel(outDeclared);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitFieldInsn(Opcodes.GETFIELD, "binnie/extrabees/products/EnumHoneyComb", "products", "Ljava/util/Map;");
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "entrySet", "()Ljava/util/Set;", true);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Set", "iterator", "()Ljava/util/Iterator;", true);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label loopEnd = new Label();
		method.visitJumpInsn(Opcodes.GOTO, loopEnd);
		Label loopStart = new Label();
		method.visitLabel(loopStart);
		// Slot 2 is TOP in the loop-head frame because the first GOTO reaches the test before
		// entry is stored; the F_SAME at loopEnd reuses these locals.
		method.visitFrame(Opcodes.F_FULL, 4, new Object[] {"binnie/extrabees/products/EnumHoneyComb", "java/util/Map", Opcodes.TOP, "java/util/Iterator"}, 0, new Object[] {});
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
		method.visitTypeInsn(Opcodes.CHECKCAST, "java/util/Map$Entry");
		method.visitVarInsn(Opcodes.ASTORE, 2);
		Label entry = new Label();
		method.visitLabel(entry);

		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map$Entry", "getKey", "()Ljava/lang/Object;", true);
		method.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/item/ItemStack");
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map$Entry", "getValue", "()Ljava/lang/Object;", true);
		method.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Integer");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Integer", "intValue", "()I", false);
		// Float division keeps fractions, so 30 becomes 0.3f instead of 0.
		method.visitInsn(Opcodes.I2F);
		method.visitLdcInsn(100f);
		method.visitInsn(Opcodes.FDIV);
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
		method.visitInsn(Opcodes.POP);

		method.visitLabel(loopEnd);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
		method.visitJumpInsn(Opcodes.IFNE, loopStart);

		// Peak stack here is 4: the manager, the int, this and 1. get then replaces the last two
		// with a stack and out takes the fourth slot, matching visitMaxs(4, 4).
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/recipes/RecipeManagers", "centrifugeManager", "Lforestry/api/recipes/ICentrifugeManager;");
		method.visitIntInsn(Opcodes.BIPUSH, 20);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extrabees/products/EnumHoneyComb", "get", "(I)Lnet/minecraft/item/ItemStack;", false);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/recipes/ICentrifugeManager", "addRecipe", "(ILnet/minecraft/item/ItemStack;Ljava/util/Map;)V", true);
		method.visitInsn(Opcodes.RETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/products/EnumHoneyComb;", null, start, end, 0);
		method.visitLocalVariable("out", "Ljava/util/Map;", "Ljava/util/Map<Lnet/minecraft/item/ItemStack;Ljava/lang/Float;>;", outDeclared, end, 1);
		method.visitLocalVariable("entry", "Ljava/util/Map$Entry;", "Ljava/util/Map$Entry<Lnet/minecraft/item/ItemStack;Ljava/lang/Integer;>;", entry, loopEnd, 2);
		method.visitMaxs(4, 4);
		method.visitEnd();
		node.accept(writer);
		Patcher.logger.info("Succeeded in transforming binnie.extrabees.products.EnumHoneyComb");
		return writer.toByteArray();
	}

	private byte[] patchFrames(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);
		// Adding IBeeModifier to the item's interfaces lets getBeeModifier below return the frame
		// item itself as its modifier. patchAlvearyFrameLogic routes modifier calls through that
		// method.
		node.interfaces.add("forestry/api/apiculture/IBeeModifier");//IBeeModifier

		ClassWriter writer = new ClassWriter(0);
		//No wrapper so just return the frame
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getBeeModifier", "()Lforestry/api/apiculture/IBeeModifier;", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		// Returns this, so the frame and its modifier are the same object.
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/ItemHiveFrame;", null, start, end, 0);
		method.visitMaxs(1, 1);
		method.visitEnd();

		node.accept(writer);
		Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.ItemHiveFrame");
		return writer.toByteArray();
	}

	private byte[] patchAlvearyFrameLogic(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		// Counts successful hooks across the get*Modifier methods and wearOutEquipment; success is
		// logged only at exactly 6.
		byte ok = 0;
		for (MethodNode method : node.methods)
			if (method.name.startsWith("get") && method.name.endsWith("Modifier")) {//The get*Modifier methods go through the hive frame
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.METHOD_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;

						// The hook is a getHiveFrame call on this class whose node two steps back
						// is a frame node. The modifier call is three or four nodes later; its
						// owner becomes IBeeModifier, and the fourth node is cast without a check.
						// An IHiveFrame.getBeeModifier call is inserted after getHiveFrame, so
						// frame.getXModifier(...) becomes
						// frame.getBeeModifier().getXModifier(...). Only the first hook per method
						// is patched.
						if (n.getPrevious().getPrevious().getType() == AbstractInsnNode.FRAME && insn.owner.equals("binnie/extrabees/apiary/machine/AlvearyFrame$ComponentFrameModifier"))
							if (insn.name.equals("getHiveFrame")) {
								if (n.getNext().getNext().getNext().getType() == AbstractInsnNode.METHOD_INSN)
									((MethodInsnNode) n.getNext().getNext().getNext()).owner = "forestry/api/apiculture/IBeeModifier";
								else ((MethodInsnNode) n.getNext().getNext().getNext().getNext()).owner = "forestry/api/apiculture/IBeeModifier";

								method.instructions.insert(n, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IHiveFrame", "getBeeModifier", "()Lforestry/api/apiculture/IBeeModifier;", true));//IHiveFrame
								ok++;
								break;
							}
					}

			} else if (method.name.equals("wearOutEquipment")) {
				//The controller is reached through the multiblock logic of the TileExtraBeeAlveary
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.METHOD_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;

						// getCentralTE is stripped from the alveary class by patchGenericAlveary,
						// so a call left here would have no target. Only the first call in
						// wearOutEquipment is rewritten.
						if (insn.owner.equals("binnie/extrabees/apiary/TileExtraBeeAlveary") && insn.name.equals("getCentralTE")) {
							//Insert logic to get an MultiblockLogicAlveary from our TileExtraBeeAlveary
							method.instructions.insert(n, new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "forestry/apiculture/multiblock/MultiblockLogicAlveary", "getController", "()Lforestry/apiculture/multiblock/IAlvearyControllerInternal;", false));
							method.instructions.insert(n, new TypeInsnNode(Opcodes.CHECKCAST, "forestry/apiculture/multiblock/MultiblockLogicAlveary"));

							//Then swap out the getCentralTE() call
							method.instructions.set(n, new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "getMultiblockLogic", "()Lforestry/api/multiblock/IMultiblockLogic;", false));
							ok++;
							break;
						}
					}
			}

		if (ok == 6)
			Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyFrame$ComponentFrameModifier");
		else Patcher.logger.warn("Error in transforming binnie.extrabees.apiary.machine.AlvearyFrame$ComponentFrameModifier");

		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchBeeComponent(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		byte ok = 0;
		for (MethodNode method : node.methods)
			if (method.name.equals("onQueenDeath")) {
				// Only descriptors change: onQueenDeath loses its parameters and onPollenRetrieved
				// now takes an IIndividual. Bodies, maxLocals and frames stay as they were.
				method.desc = "()V";//No queen to work with
				ok++;
			} else if (method.name.equals("onPollenRetrieved")) {
				method.desc = "(Lforestry/api/genetics/IIndividual;)Z";
				ok++;
				break;
			}

		// Success needs both methods; the counter reaches 2 only when each was retyped.
		if (ok == 2)
			Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.ComponentBeeModifier");
		else Patcher.logger.warn("Error in transforming binnie.extrabees.apiary.ComponentBeeModifier");

		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchMutator(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		byte ok = 0;
		for (MethodNode method : node.methods)
			if (method.name.equals("onPostQueenDeath")) {
				// Renamed and retyped to onQueenDeath()V, the same name and descriptor that
				// patchBeeComponent gives ComponentBeeModifier.onQueenDeath.
				method.name = "onQueenDeath";//Rename this...
				method.desc = "()V";//...and strip out the unneeded variable
				ok++;
				break;
			}

		if (ok == 1)
			Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyMutator$ComponentMutatorModifier");
		else Patcher.logger.warn("Error in transforming binnie.extrabees.apiary.machine.AlvearyMutator$ComponentMutatorModifier");

		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchHatchery(byte[] basicClass) {
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				// onUpdate is dropped while reading and rewritten below.
				if (name.equals("onUpdate"))
					return null;

				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);

		ClassWriter writer = new ClassWriter(0);
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "onUpdate", "()V", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		// The new onUpdate runs its work on about one call in 2400. It finds the alveary
		// controller, reads the queen, and moves a larva with the queen's genome into this
		// component's inventory. Every failed check jumps to unlucky, which returns.
		method.visitTypeInsn(Opcodes.NEW, "java/util/Random");
		method.visitInsn(Opcodes.DUP);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/Random", "<init>", "()V", false);
		// nextInt(2400) returns 0 to 2399, and only 0 falls through the IFNE. A new Random is made
		// on each call.
		method.visitIntInsn(Opcodes.SIPUSH, 2400);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/Random", "nextInt", "(I)I", false);
		Label unlucky = new Label();
		method.visitJumpInsn(Opcodes.IFNE, unlucky);

		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyHatchery$ComponentFrameModifier", "getMachine", "()Lbinnie/core/machines/IMachine;", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "binnie/core/machines/IMachine", "getTileEntity", "()Lnet/minecraft/tileentity/TileEntity;", true);
		method.visitVarInsn(Opcodes.ASTORE, 1);
		Label tileDefined = new Label();
		method.visitLabel(tileDefined);
		// Tiles that are not alveary tiles skip the work; the INSTANCEOF also guards the CHECKCAST
		// below.
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitTypeInsn(Opcodes.INSTANCEOF, "binnie/extrabees/apiary/TileExtraBeeAlveary");
		method.visitJumpInsn(Opcodes.IFEQ, unlucky);

		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitTypeInsn(Opcodes.CHECKCAST, "binnie/extrabees/apiary/TileExtraBeeAlveary");
		// Follows the same route as the patched wearOutEquipment: multiblock logic, cast to
		// MultiblockLogicAlveary, getController, then a cast to IBeeHousing. CHECKCAST lets null
		// through, so a missing controller reaches the IFNULL check rather than failing here.
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "getMultiblockLogic", "()Lforestry/api/multiblock/IMultiblockLogic;", false);//Get IMultiblockLogic instead of getCentralTE()...
		method.visitTypeInsn(Opcodes.CHECKCAST, "forestry/apiculture/multiblock/MultiblockLogicAlveary");//Force it to...
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/apiculture/multiblock/MultiblockLogicAlveary", "getController", "()Lforestry/apiculture/multiblock/IAlvearyControllerInternal;", false);//And this to stay happy
		method.visitTypeInsn(Opcodes.CHECKCAST, "forestry/api/apiculture/IBeeHousing");
		method.visitVarInsn(Opcodes.ASTORE, 2);
		Label houseDefined = new Label();
		method.visitLabel(houseDefined);

		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitJumpInsn(Opcodes.IFNULL, unlucky);//We don't have a controller
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getErrorLogic", "()Lforestry/api/core/IErrorLogic;", true);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/core/IErrorLogic", "hasErrors", "()Z", true);
		// A housing whose error logic reports errors is skipped.
		method.visitJumpInsn(Opcodes.IFNE, unlucky);

		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getBeeInventory", "()Lforestry/api/apiculture/IBeeHousingInventory;", true);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousingInventory", "getQueen", "()Lnet/minecraft/item/ItemStack;", true);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label queenStackDefined = new Label();
		method.visitLabel(queenStackDefined);
		// A conditional on the queen stack: null pushes null, otherwise the bee root turns the
		// stack into an IBee. Both paths meet at queenStackNull with one IBee on the stack.
		method.visitVarInsn(Opcodes.ALOAD, 3);
		Label queenStackNotNull = new Label();
		method.visitJumpInsn(Opcodes.IFNONNULL, queenStackNotNull);
		method.visitInsn(Opcodes.ACONST_NULL);
		Label queenStackNull = new Label();
		method.visitJumpInsn(Opcodes.GOTO, queenStackNull);
		method.visitLabel(queenStackNotNull);
		// This is the method's first frame, so F_APPEND is relative to the initial frame holding
		// only this; it adds tile, house and queenStack.
		method.visitFrame(Opcodes.F_APPEND, 3, new Object[] {"net/minecraft/tileentity/TileEntity", "forestry/api/apiculture/IBeeHousing", "net/minecraft/item/ItemStack"}, 0, null);

		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/Binnie", "Genetics", "Lbinnie/core/genetics/ManagerGenetics;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/genetics/ManagerGenetics", "getBeeRoot", "()Lforestry/api/apiculture/IBeeRoot;", false);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeRoot", "getMember", "(Lnet/minecraft/item/ItemStack;)Lforestry/api/apiculture/IBee;", true);
		method.visitLabel(queenStackNull);
		// F_SAME1 keeps those four locals and describes the single IBee left by either branch.
		method.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"forestry/api/apiculture/IBee"});
		method.visitVarInsn(Opcodes.ASTORE, 4);
		Label queenDefined = new Label();
		method.visitLabel(queenDefined);
		method.visitVarInsn(Opcodes.ALOAD, 4);
		method.visitJumpInsn(Opcodes.IFNULL, unlucky);

		// Builds a larva. getBee makes a new bee from the queen's genome in the machine's world,
		// and getMemberStack turns it into a stack with LARVAE's ordinal as the type.
		// TransferRequest then moves it into this component's inventory, and the stack returned by
		// transfer is popped unused.
		method.visitTypeInsn(Opcodes.NEW, "binnie/core/machines/transfer/TransferRequest");
		method.visitInsn(Opcodes.DUP);
		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/Binnie", "Genetics", "Lbinnie/core/genetics/ManagerGenetics;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/genetics/ManagerGenetics", "getBeeRoot", "()Lforestry/api/apiculture/IBeeRoot;", false);
		method.visitFieldInsn(Opcodes.GETSTATIC, "binnie/Binnie", "Genetics", "Lbinnie/core/genetics/ManagerGenetics;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/genetics/ManagerGenetics", "getBeeRoot", "()Lforestry/api/apiculture/IBeeRoot;", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyHatchery$ComponentFrameModifier", "getMachine", "()Lbinnie/core/machines/IMachine;", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "binnie/core/machines/IMachine", "getWorld", "()Lnet/minecraft/world/World;", true);
		method.visitVarInsn(Opcodes.ALOAD, 4);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBee", "getGenome", "()Lforestry/api/apiculture/IBeeGenome;", true);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeRoot", "getBee", "(Lnet/minecraft/world/World;Lforestry/api/apiculture/IBeeGenome;)Lforestry/api/apiculture/IBee;", true);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/apiculture/EnumBeeType", "LARVAE", "Lforestry/api/apiculture/EnumBeeType;");
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/api/apiculture/EnumBeeType", "ordinal", "()I", false);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeRoot", "getMemberStack", "(Lforestry/api/genetics/IIndividual;I)Lnet/minecraft/item/ItemStack;", true);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyHatchery$ComponentFrameModifier", "getInventory", "()Lnet/minecraft/inventory/IInventory;", false);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/core/machines/transfer/TransferRequest", "<init>", "(Lnet/minecraft/item/ItemStack;Lnet/minecraft/inventory/IInventory;)V", false);

		method.visitInsn(Opcodes.ICONST_1);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/core/machines/transfer/TransferRequest", "transfer", "(Z)Lnet/minecraft/item/ItemStack;", false);
		method.visitInsn(Opcodes.POP);
		method.visitLabel(unlucky);
		// On the earliest jump to unlucky only this is assigned. F_CHOP 3 therefore trims tile,
		// house and queenStack from the last frame, leaving this alone, which holds on every
		// incoming path.
		method.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
		method.visitInsn(Opcodes.RETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/machine/AlvearyHatchery$ComponentFrameModifier;", null, start, end, 0);
		method.visitLocalVariable("tile", "Lnet/minecraft/tileentity/TileEntity;", null, tileDefined, unlucky, 1);
		method.visitLocalVariable("house", "Lforestry/api/apiculture/IBeeHousing;", null, houseDefined, unlucky, 2);
		method.visitLocalVariable("queenStack", "Lnet/minecraft/item/ItemStack;", null, queenStackDefined, unlucky, 3);
		method.visitLocalVariable("queen", "Lforestry/api/apiculture/IBee;", null, queenDefined, unlucky, 4);
		// Peak stack is 6, reached before getBee: the request, its duplicate, two bee roots, the
		// world and the genome. Five locals cover this, tile, house, queenStack and queen.
		method.visitMaxs(6, 5);
		method.visitEnd();
		node.accept(writer);

		Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyHatchery$ComponentFrameModifier");
		return writer.toByteArray();
	}

	private byte[] patchHatcheryTE(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);
		
		//Hand out an alveary tile that keeps updating
		ClassWriter writer = new ClassWriter(0);
		// createTileEntity hands out an alveary tile built with this package and with ticking
		// switched on through the chained setUpdate(true). Peak stack is 3: the new tile, its
		// duplicate and this.
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "createTileEntity", "()Lnet/minecraft/tileentity/TileEntity;", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "binnie/extrabees/apiary/TileExtraBeeAlveary");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "<init>", "(Lbinnie/extrabees/apiary/machine/AlvearyMachine$AlvearyPackage;)V", false);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "setUpdate", "(Z)Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", false);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/machine/AlvearyHatchery$PackageAlvearyHatchery;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();
		node.accept(writer);

		Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyHatchery$PackageAlvearyHatchery");
		return writer.toByteArray();
	}

	private byte[] patchFlowerThing(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		ClassWriter writer = new ClassWriter(0);
		//Flower type key built from the lower case enum name
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getFlowerType", "()Ljava/lang/String;", null, null);
		// getFlowerType returns extrabees.flower. followed by the constant's toString in lower
		// case, so a constant printing as ABC yields extrabees.flower.abc. String.toLowerCase()
		// here uses the default locale.
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "java/lang/StringBuilder");
		method.visitInsn(Opcodes.DUP);
		method.visitLdcInsn("extrabees.flower.");
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/genetics/ExtraBeesFlowers", "toString", "()Ljava/lang/String;", false);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "toLowerCase", "()Ljava/lang/String;", false);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/genetics/ExtraBeesFlowers;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();
		node.accept(writer);

		Patcher.logger.info("Succeeded in transforming binnie.extrabees.genetics.ExtraBeesFlowers");
		return writer.toByteArray();
	}

	private byte[] patchBeeEffects(byte[] basicClass) {
		// Drops doFX and getModifiedArea under any descriptor, matching by name alone, so the
		// versions written below that take IBeeHousing replace them.
		ClassNode node = new ClassNode(Opcodes.ASM5) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				// Kill everything that touches IBeeHousing
				if (name.equals("doFX") || name.equals("getModifiedArea"))
					return null;

				return super.visitMethod(access, name, desc, signature, exceptions);
			}
		};
		new ClassReader(basicClass).accept(node, 0);

		byte ok = 0;
		// ok targets 9: three getter swaps in doEffect and six in getEntities.
		for (MethodNode method : node.methods)
			if (method.name.equals("doEffect")) {
				MethodInsnNode x = null, y = null;
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.METHOD_INSN && n.getPrevious().getType() == AbstractInsnNode.VAR_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;
						if (insn.itf) {
							// Candidates are interface calls right after a local load. x and y
							// keep the last match seen before the first getZCoord.
							if (insn.name.equals("getXCoord")) {
								x = insn;
							} else if (insn.name.equals("getYCoord")) {
								y = insn;
							} else if (insn.name.equals("getZCoord")) {
								//z comes last so it can be swapped straight away
								method.instructions.insert(insn, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71573_c" : "posZ", "I"));
								// set detaches insn from the list, so the scan cannot continue
								// from it and the break ends it. The z swap counts once; x and y
								// add two more below when both were found.
								method.instructions.set(insn, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));
								ok++;
								break;//No more necessary work
							}
						}
					}

				// Uses the same insert-then-set order as for z: the field read goes after the old
				// call before set replaces it.
				if (x != null && y != null) {
					//The x coordinate is a field of `ChunkCoordinates` so replace the call with a field access
					method.instructions.insert(x, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71574_a" : "posX", "I"));
					//And drop a ChunkCoordinates getCoordinates() call to get one
					method.instructions.set(x, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));

					//Same for getYCoord()
					method.instructions.insert(y, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71572_b" : "posY", "I"));
					method.instructions.set(y, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));

					ok += 2;
				}

			} else if (method.name.equals("getEntities")) {
				// getEntities is expected to read each coordinate twice. The lists collect the
				// calls in order, and the scan stops at the second getZCoord.
				ArrayList<MethodInsnNode> x = new ArrayList<>(2), y = new ArrayList<>(2), z = new ArrayList<>(2);
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.METHOD_INSN && n.getPrevious().getType() == AbstractInsnNode.VAR_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;
						if (insn.itf) {
							if (insn.name.equals("getXCoord")) {
								x.add(insn);
							} else if (insn.name.equals("getYCoord")) {
								y.add(insn);
							} else if (insn.name.equals("getZCoord")) {
								z.add(insn);

								if (z.size() > 1) //Same order, got both
									break;
							}
						}
					}

				// The six calls are swapped only when exactly two of each were found; otherwise
				// none is changed and ok stays short of 9.
				if (x.size() == 2 && y.size() == 2 && z.size() == 2) { //Got 2 of each, good
					//The x coordinate is a field of `ChunkCoordinates` so replace the call with a field access
					for (MethodInsnNode m : x) {
						method.instructions.insert(m, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71574_a" : "posX", "I"));
						method.instructions.set(m, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));
						ok++;
					}

					for (MethodInsnNode m : y) {
						method.instructions.insert(m, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71572_b" : "posY", "I"));
						method.instructions.set(m, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));
						ok++;
					}

					for (MethodInsnNode m : z) {
						method.instructions.insert(m, new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/util/ChunkCoordinates", obfuscated ? "field_71573_c" : "posZ", "I"));
						method.instructions.set(m, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true));
						ok++;
					}
				}
				break;
			}

		if (ok == 9)
			Patcher.logger.info("Succeeded in transforming binnie.extrabees.genetics.effect.ExtraBeesEffect");
		else Patcher.logger.warn("Error in transforming binnie.extrabees.genetics.effect.ExtraBeesEffect");

		ClassWriter writer = new ClassWriter(0);
		// The new private getVectArea scales the genome's territory by the housing's territory
		// modifier, clamps each axis to at least 1, and returns the result as a Vect.
		// getModifiedArea and doFX both call it.
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PRIVATE, "getVectArea", "(Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeHousing;)Lforestry/core/utils/vect/Vect;", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "forestry/core/utils/vect/MutableVect");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeGenome", "getTerritory", "()[I", true);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "forestry/core/utils/vect/MutableVect", "<init>", "([I)V", false);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label vectDefined = new Label();
		method.visitLabel(vectDefined);

		method.visitVarInsn(Opcodes.ALOAD, 3);
		// The modifier comes from BeeManager.beeRoot.createBeeHousingModifier(housing) and is
		// applied to the genome with a base of 1f. The reference returned by multiply is popped,
		// and slot 3 is read again afterwards.
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/apiculture/BeeManager", "beeRoot", "Lforestry/api/apiculture/IBeeRoot;");
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeRoot", "createBeeHousingModifier", "(Lforestry/api/apiculture/IBeeHousing;)Lforestry/api/apiculture/IBeeModifier;", true);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitInsn(Opcodes.FCONST_1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeModifier", "getTerritoryModifier", "(Lforestry/api/apiculture/IBeeGenome;F)F", true);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/MutableVect", "multiply", "(F)Lforestry/core/utils/vect/MutableVect;", false);
		method.visitInsn(Opcodes.POP);

		method.visitVarInsn(Opcodes.ALOAD, 3);
		// Each axis below 1 is raised to 1, so an x scaled to 0 becomes 1 while 3 stays 3. The
		// frame after the x check appends slot 3, and the y and z frames repeat it with F_SAME.
		method.visitFieldInsn(Opcodes.GETFIELD, "forestry/core/utils/vect/MutableVect", "x", "I");
		method.visitInsn(Opcodes.ICONST_1);
		Label xOK = new Label();
		method.visitJumpInsn(Opcodes.IF_ICMPGE, xOK);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitFieldInsn(Opcodes.PUTFIELD, "forestry/core/utils/vect/MutableVect", "x", "I");
		method.visitLabel(xOK);
		method.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"forestry/core/utils/vect/MutableVect"}, 0, null);

		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitFieldInsn(Opcodes.GETFIELD, "forestry/core/utils/vect/MutableVect", "y", "I");
		method.visitInsn(Opcodes.ICONST_1);
		Label yOK = new Label();
		method.visitJumpInsn(Opcodes.IF_ICMPGE, yOK);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitFieldInsn(Opcodes.PUTFIELD, "forestry/core/utils/vect/MutableVect", "y", "I");
		method.visitLabel(yOK);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);

		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitFieldInsn(Opcodes.GETFIELD, "forestry/core/utils/vect/MutableVect", "z", "I");
		method.visitInsn(Opcodes.ICONST_1);
		Label zOK = new Label();
		method.visitJumpInsn(Opcodes.IF_ICMPGE, zOK);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitFieldInsn(Opcodes.PUTFIELD, "forestry/core/utils/vect/MutableVect", "z", "I");
		method.visitLabel(zOK);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);

		// The result is copied into a new Vect through the IVect constructor.
		method.visitTypeInsn(Opcodes.NEW, "forestry/core/utils/vect/Vect");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "forestry/core/utils/vect/Vect", "<init>", "(Lforestry/core/utils/vect/IVect;)V", false);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/genetics/effect/ExtraBeesEffect;", null, start, end, 0);
		method.visitLocalVariable("genome", "Lforestry/api/apiculture/IBeeGenome;", null, start, end, 1);
		method.visitLocalVariable("housing", "Lforestry/api/apiculture/IBeeHousing;", null, start, end, 2);
		method.visitLocalVariable("area", "Lforestry/core/utils/vect/MutableVect;", null, vectDefined, end, 3);
		method.visitMaxs(4, 4);
		method.visitEnd();

		//getModifiedArea() hands the area back as an array
		method = writer.visitMethod(Opcodes.ACC_PROTECTED, "getModifiedArea", "(Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeHousing;)[I", null, null);
		// getModifiedArea returns the clamped area as a new int[3] in x, y, z order. Peak stack is
		// 4: the array, its duplicate, the index and the value.
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extrabees/genetics/effect/ExtraBeesEffect", "getVectArea", "(Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeHousing;)Lforestry/core/utils/vect/Vect;", false);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label areaDefined = new Label();
		method.visitLabel(areaDefined);

		method.visitInsn(Opcodes.ICONST_3);
		method.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_INT);
		method.visitInsn(Opcodes.DUP);
		method.visitInsn(Opcodes.ICONST_0);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "getX", "()I", false);
		method.visitInsn(Opcodes.IASTORE);

		method.visitInsn(Opcodes.DUP);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "getY", "()I", false);
		method.visitInsn(Opcodes.IASTORE);

		method.visitInsn(Opcodes.DUP);
		method.visitInsn(Opcodes.ICONST_2);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "getZ", "()I", false);
		method.visitInsn(Opcodes.IASTORE);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/genetics/effect/ExtraBeesEffect;", null, start, end, 0);
		method.visitLocalVariable("genome", "Lforestry/api/apiculture/IBeeGenome;", null, start, end, 1);
		method.visitLocalVariable("housing", "Lforestry/api/apiculture/IBeeHousing;", null, start, end, 2);
		method.visitLocalVariable("area", "Lforestry/core/utils/vect/Vect;", null, areaDefined, end, 3);
		method.visitMaxs(4, 4);
		method.visitEnd();

		//Final bits of work to finish the class off
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "doFX", "(Lforestry/api/apiculture/IBeeGenome;Lforestry/api/genetics/IEffectData;Lforestry/api/apiculture/IBeeHousing;)Lforestry/api/genetics/IEffectData;", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		// The new doFX picks a random position inside the area and offsets it by the housing's
		// coordinates and by minus half the area. It spawns a swarm_bee hive particle there,
		// tinted by the primary species' colour, and returns storedData unchanged.
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extrabees/genetics/effect/ExtraBeesEffect", "getVectArea", "(Lforestry/api/apiculture/IBeeGenome;Lforestry/api/apiculture/IBeeHousing;)Lforestry/core/utils/vect/Vect;", false);
		method.visitVarInsn(Opcodes.ASTORE, 4);
		areaDefined = new Label();
		method.visitLabel(areaDefined);

		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getWorld", "()Lnet/minecraft/world/World;", true);
		method.visitVarInsn(Opcodes.ASTORE, 5);
		Label worldDefined = new Label();
		method.visitLabel(worldDefined);

		method.visitVarInsn(Opcodes.ALOAD, 5);
		method.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", obfuscated ? "field_73012_v" : "rand", "Ljava/util/Random;");
		method.visitVarInsn(Opcodes.ALOAD, 4);
		method.visitMethodInsn(Opcodes.INVOKESTATIC, "forestry/core/utils/vect/Vect", "getRandomPositionInArea", "(Ljava/util/Random;Lforestry/core/utils/vect/IVect;)Lforestry/core/utils/vect/Vect;", false);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeHousing", "getCoordinates", "()Lnet/minecraft/util/ChunkCoordinates;", true);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "add", "(Lnet/minecraft/util/ChunkCoordinates;)Lforestry/core/utils/vect/Vect;", false);
		method.visitVarInsn(Opcodes.ALOAD, 4);
		// multiply(-0.5f) shifts the box back by half its size so it sits around the housing; for
		// an x extent of 8 the offset is -4.
		method.visitLdcInsn(-0.5f);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "multiply", "(F)Lforestry/core/utils/vect/Vect;", false);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "add", "(Lforestry/core/utils/vect/IVect;)Lforestry/core/utils/vect/Vect;", false);
		method.visitVarInsn(Opcodes.ASTORE, 6);
		Label spawnDefined = new Label();
		method.visitLabel(spawnDefined);

		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/core/proxy/Proxies", "render", "Lforestry/core/proxy/ProxyRender;");
		method.visitLdcInsn("particles/swarm_bee");
		method.visitVarInsn(Opcodes.ALOAD, 5);
		method.visitVarInsn(Opcodes.ALOAD, 6);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "getX", "()I", false);
		method.visitInsn(Opcodes.I2D);
		method.visitVarInsn(Opcodes.ALOAD, 6);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "getY", "()I", false);
		method.visitInsn(Opcodes.I2D);
		method.visitVarInsn(Opcodes.ALOAD, 6);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/utils/vect/Vect", "getZ", "()I", false);
		method.visitInsn(Opcodes.I2D);
		method.visitVarInsn(Opcodes.ALOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeeGenome", "getPrimary", "()Lforestry/api/apiculture/IAlleleBeeSpecies;", true);
		method.visitInsn(Opcodes.ICONST_0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IAlleleBeeSpecies", "getIconColour", "(I)I", true);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "forestry/core/proxy/ProxyRender", "addBeeHiveFX", "(Ljava/lang/String;Lnet/minecraft/world/World;DDDI)V", false);
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/genetics/effect/ExtraBeesEffect;", null, start, end, 0);
		method.visitLocalVariable("genome", "Lforestry/api/apiculture/IBeeGenome;", null, start, end, 1);
		method.visitLocalVariable("storedData", "Lforestry/api/genetics/IEffectData;", null, start, end, 2);
		method.visitLocalVariable("housing", "Lforestry/api/apiculture/IBeeHousing;", null, start, end, 3);
		method.visitLocalVariable("area", "Lforestry/core/utils/vect/Vect;", null, areaDefined, end, 4);
		method.visitLocalVariable("world", "Lnet/minecraft/world/World;", null, worldDefined, end, 5);
		method.visitLocalVariable("spawn", "Lforestry/core/utils/vect/Vect;", null, spawnDefined, end, 6);
		// Peak stack is render, name, world, three doubles, the primary species and its int
		// argument: 11 slots, as declared.
		method.visitMaxs(11, 7);
		method.visitEnd();
		node.accept(writer);

		return writer.toByteArray();
	}

	private byte[] patchBeeControlBox(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		//Small changes to a few number of lines
		for (MethodNode method : node.methods)
			if (method.name.equals("setSpecies")) {
				// bee is the local load directly after the IBeeRoot.getBeekeepingMode call, and
				// product is the IAlleleBeeSpecies.getProducts call returning Map. Both are needed
				// for the edits below.
				VarInsnNode bee = null;
				MethodInsnNode product = null;
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.METHOD_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;
						if (insn.itf && insn.name.equals("getBeekeepingMode") && insn.owner.equals("forestry/api/apiculture/IBeeRoot")) {
							// Cast without a check, so the node after getBeekeepingMode has to be
							// a VarInsnNode.
							bee = (VarInsnNode) n.getNext();
						} else if (insn.itf && insn.owner.equals("forestry/api/apiculture/IAlleleBeeSpecies") && insn.name.equals("getProducts") && insn.desc.equals("()Ljava/util/Map;")) {
							product = insn;
						} else if (insn.itf && insn.owner.equals("forestry/api/apiculture/IAlleleBeeSpecies") && insn.name.equals("getSpecialty") && insn.desc.equals("()Ljava/util/Map;")) {
							//Forestry change to ItemStacks mapped to Floats
							method.instructions.set(n, new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/genetics/Root", "getSpecialty", "(Lforestry/api/apiculture/IAlleleBeeSpecies;)Ljava/util/Map;", false));
							// Both map getters become static calls to the genetics Root helper
							// with the species as argument, so stack shapes stay the same. product
							// has to be found before getSpecialty for this set to work, and the
							// break ends the scan at the first getSpecialty.
							method.instructions.set(product, new MethodInsnNode(Opcodes.INVOKESTATIC, "chocohead/patcher/genetics/Root", "getProducts", "(Lforestry/api/apiculture/IAlleleBeeSpecies;)Ljava/util/Map;", false));
							break;
						}
					}

				if (bee != null && product != null) {
					//Go through the beekeeping mode's IBeeModifier
					((MethodInsnNode) bee.getNext().getNext()).owner = "forestry/api/apiculture/IBeeModifier";
					// Inserting getBeeModifier before the local load puts it right after
					// getBeekeepingMode, so the mode on the stack becomes its IBeeModifier. The
					// call two nodes after the load is the one re-owned to IBeeModifier.
					method.instructions.insertBefore(bee, new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/apiculture/IBeekeepingMode", "getBeeModifier", "()Lforestry/api/apiculture/IBeeModifier;", true));
					Patcher.logger.info("Succeeded in transforming binnie.extrabees.gui.database.ControlProductsBox");
				} else {//Signal error (if any)
					// Prints which of the two hooks was missing before the warning.
					System.out.println("Bee good: " + (bee != null) + " and product good: " + (product != null));
					Patcher.logger.warn("Error in transforming binnie.extrabees.gui.database.ControlProductsBox");
				}
				break;
			}

		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchTransmission(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);
		// The superclass becomes ComponentBeeModifier, and the constructor's super call is
		// rewritten to match, because the JVM requires a constructor to invoke its direct
		// superclass's constructor.
		node.superName = "binnie/extrabees/apiary/ComponentBeeModifier";//IAlvearyComponent.BeeModifier => ComponentBeeModifier

		for (MethodNode method : node.methods)
			if (method.name.equals("<init>")) {
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.METHOD_INSN) {
						MethodInsnNode insn = (MethodInsnNode) n;
						// The first INVOKESPECIAL in the constructor is taken as the super call
						// and replaced with ComponentBeeModifier(Machine). This assumes the stack
						// already holds this and one Machine.
						if (insn.getOpcode() == Opcodes.INVOKESPECIAL) {//The super constructor call
							method.instructions.set(n, new MethodInsnNode(Opcodes.INVOKESPECIAL, "binnie/extrabees/apiary/ComponentBeeModifier", "<init>", "(Lbinnie/core/machines/Machine;)V", false));//Use the ComponentBeeModifier constructor
							break;
						}
					}
			} else if (method.name.equals("onUpdate")) {
				//Replace the first local variable entry
				method.localVariables.set(0, new LocalVariableNode("alvearyTile", "Lforestry/api/multiblock/IMultiblockComponent;", null, method.localVariables.get(0).start, method.localVariables.get(0).end, 5));

				// The first local variable entry above was replaced by one named alvearyTile,
				// typed IMultiblockComponent, on slot 5, keeping the old entry's label range.
				MethodInsnNode hook = null;
				// The loop has no end test. It stops at the first F_APPEND frame with three
				// locals, whose first appended local is retyped to IAlvearyController, or at the
				// end of the list when n becomes null. Either way it then applies or rejects the
				// swap and breaks, so the getAlvearyBlocks call has to come before that frame to
				// be used.
				for (AbstractInsnNode n = method.instructions.getFirst(); ; n = n.getNext()) {
					if (n != null) {
						if (n.getType() == AbstractInsnNode.METHOD_INSN) {
							MethodInsnNode insn = (MethodInsnNode) n;

							if (insn.name.equals("getAlvearyBlocks") && insn.owner.equals("binnie/extrabees/apiary/TileExtraBeeAlveary")) {
								hook = insn;
								continue;
							}
						}

						if (n.getType() != AbstractInsnNode.FRAME || ((FrameNode) n).type != Opcodes.F_APPEND || ((FrameNode) n).local.size() != 3)
							continue;

						//The frame appending the loop's locals
						((FrameNode) n).local.set(0, "forestry/api/multiblock/IAlvearyController");//IAlvearyController
					}

					if (hook != null) {//Found it so do the swap
						// The cast after the call is removed before anything is inserted after
						// hook; otherwise hook.getNext() would be the first new node.
						method.instructions.remove(hook.getNext()); //Get rid of the cast after it, not needed any more
						// The replacement chain is tile.getMultiblockLogic(), cast to
						// IMultiblockLogicAlveary, getController(), getComponents(), iterator().
						// The code after it therefore receives an Iterator over the controller's
						// components.
						InsnList l = new InsnList();
						l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "getMultiblockLogic", "()Lforestry/api/multiblock/IMultiblockLogic;", false));
						l.add(new TypeInsnNode(Opcodes.CHECKCAST, "forestry/api/multiblock/IMultiblockLogicAlveary"));
						l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IMultiblockLogicAlveary", "getController", "()Lforestry/api/multiblock/IAlvearyController;", true));
						l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/multiblock/IAlvearyController", "getComponents", "()Ljava/util/Collection;", true));
						l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "java/util/Collection", "iterator", "()Ljava/util/Iterator;", true));
						method.instructions.insert(hook, l);
						method.instructions.remove(hook);
						Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyTransmission$ComponentTransmission");
					} else Patcher.logger.warn("Error in transforming binnie.extrabees.apiary.machine.AlvearyTransmission$ComponentTransmission");
					break;
				}
			}

		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	private byte[] patchTransmissionTE(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		//Same updating alveary tile as the Hatchery
		ClassWriter writer = new ClassWriter(0);
		// Same createTileEntity as patchHatcheryTE: it returns a ticking alveary tile built from
		// this package.
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "createTileEntity", "()Lnet/minecraft/tileentity/TileEntity;", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitTypeInsn(Opcodes.NEW, "binnie/extrabees/apiary/TileExtraBeeAlveary");
		method.visitInsn(Opcodes.DUP);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKESPECIAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "<init>", "(Lbinnie/extrabees/apiary/machine/AlvearyMachine$AlvearyPackage;)V", false);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/TileExtraBeeAlveary", "setUpdate", "(Z)Lbinnie/extrabees/apiary/TileExtraBeeAlveary;", false);
		method.visitInsn(Opcodes.ARETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/machine/AlvearyTransmission$PackageAlvearyTransmission;", null, start, end, 0);
		method.visitMaxs(3, 1);
		method.visitEnd();
		node.accept(writer);

		Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyTransmission$PackageAlvearyTransmission");
		return writer.toByteArray();
	}

	private byte[] patchStimulatorSocket(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);
		// Makes the stimulator component an ISocketable with a single socket backed by its
		// inventory. The socket index is used directly as the slot index.
		node.interfaces.add("forestry/core/circuits/ISocketable");//ISocketable

		ClassWriter writer = new ClassWriter(0);
		//Just the one socket
		MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getSocketCount", "()I", null, null);
		method.visitCode();
		Label start = new Label();
		method.visitLabel(start);
		method.visitInsn(Opcodes.ICONST_1);
		method.visitInsn(Opcodes.IRETURN);
		Label end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier;", null, start, end, 0);
		method.visitMaxs(1, 1);
		method.visitEnd();

		// getSocket passes the socket index straight through as the inventory slot index.
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getSocket", "(I)Lnet/minecraft/item/ItemStack;", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier", "getInventory", "()Lnet/minecraft/inventory/IInventory;", false);
		method.visitVarInsn(Opcodes.ILOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "net/minecraft/inventory/IInventory", "getStackInSlot", "(I)Lnet/minecraft/item/ItemStack;", true);
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier;", null, start, end, 0);
		method.visitLocalVariable("slot", "I", null, start, end, 1);
		method.visitMaxs(2, 2);
		method.visitEnd();

		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "setSocket", "(ILnet/minecraft/item/ItemStack;)V", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);

		// setSocket ignores a non-null stack that is not a chipset. Otherwise any circuit board in
		// the slot gets onRemoval, the slot is overwritten, and a non-null new stack's board gets
		// onInsertion. So null clears the slot after removing the old board, and a chipset
		// replaces it and is inserted.
		method.visitVarInsn(Opcodes.ALOAD, 2);
		Label stackNotValid = new Label();
		// stackNotValid is where the update continues: null stacks and chipsets jump there, and
		// only a non-chipset stack reaches the RETURN.
		method.visitJumpInsn(Opcodes.IFNULL, stackNotValid);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/circuits/ChipsetManager", "circuitRegistry", "Lforestry/api/circuits/ICircuitRegistry;");
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitRegistry", "isChipset", "(Lnet/minecraft/item/ItemStack;)Z", true);
		method.visitJumpInsn(Opcodes.IFNE, stackNotValid);
		method.visitInsn(Opcodes.RETURN);

		method.visitLabel(stackNotValid);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier", "getInventory", "()Lnet/minecraft/inventory/IInventory;", false);
		method.visitVarInsn(Opcodes.ILOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "net/minecraft/inventory/IInventory", "getStackInSlot", "(I)Lnet/minecraft/item/ItemStack;", true);
		Label noCircuitRemoval = new Label();
		// Removing the old board needs three checks to pass: the slot is not empty, it holds a
		// chipset, and the registry returns a board for it.
		method.visitJumpInsn(Opcodes.IFNULL, noCircuitRemoval);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/circuits/ChipsetManager", "circuitRegistry", "Lforestry/api/circuits/ICircuitRegistry;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier", "getInventory", "()Lnet/minecraft/inventory/IInventory;", false);
		method.visitVarInsn(Opcodes.ILOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "net/minecraft/inventory/IInventory", "getStackInSlot", "(I)Lnet/minecraft/item/ItemStack;", true);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitRegistry", "isChipset", "(Lnet/minecraft/item/ItemStack;)Z", true);

		method.visitJumpInsn(Opcodes.IFEQ, noCircuitRemoval);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/circuits/ChipsetManager", "circuitRegistry", "Lforestry/api/circuits/ICircuitRegistry;");
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier", "getInventory", "()Lnet/minecraft/inventory/IInventory;", false);
		method.visitVarInsn(Opcodes.ILOAD, 1);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "net/minecraft/inventory/IInventory", "getStackInSlot", "(I)Lnet/minecraft/item/ItemStack;", true);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitRegistry", "getCircuitboard", "(Lnet/minecraft/item/ItemStack;)Lforestry/api/circuits/ICircuitBoard;", true);
		// Slot 3 holds the old board here and the new board later, with two local variable entries
		// whose ranges do not overlap.
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label chipsetDefined = new Label();
		method.visitLabel(chipsetDefined);

		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitJumpInsn(Opcodes.IFNULL, noCircuitRemoval);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitBoard", "onRemoval", "(Ljava/lang/Object;)V", true);
		method.visitLabel(noCircuitRemoval);

		// The F_SAME frames keep only this, slot and stack. Slot 3 is left out until the F_APPEND
		// at chipsetNull, so each frame holds whichever path reached it.
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier", "getInventory", "()Lnet/minecraft/inventory/IInventory;", false);
		method.visitVarInsn(Opcodes.ILOAD, 1);
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "net/minecraft/inventory/IInventory", "setInventorySlotContents", "(ILnet/minecraft/item/ItemStack;)V", true);

		// A null stack ends here: the slot was cleared and there is no new board to notify.
		method.visitVarInsn(Opcodes.ALOAD, 2);
		Label stackNotNull = new Label();
		method.visitJumpInsn(Opcodes.IFNONNULL, stackNotNull);
		method.visitInsn(Opcodes.RETURN);
		method.visitLabel(stackNotNull);

		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/circuits/ChipsetManager", "circuitRegistry", "Lforestry/api/circuits/ICircuitRegistry;");
		method.visitVarInsn(Opcodes.ALOAD, 2);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitRegistry", "getCircuitboard", "(Lnet/minecraft/item/ItemStack;)Lforestry/api/circuits/ICircuitBoard;", true);
		method.visitVarInsn(Opcodes.ASTORE, 3);
		Label newChipsetDefined = new Label();
		method.visitLabel(newChipsetDefined);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		Label chipsetNull = new Label();
		method.visitJumpInsn(Opcodes.IFNULL, chipsetNull);
		method.visitVarInsn(Opcodes.ALOAD, 3);
		method.visitVarInsn(Opcodes.ALOAD, 0);
		method.visitMethodInsn(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitBoard", "onInsertion", "(Ljava/lang/Object;)V", true);
		method.visitLabel(chipsetNull);

		method.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"forestry/api/circuits/ICircuitBoard"}, 0, null);
		method.visitInsn(Opcodes.RETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier;", null, start, end, 0);
		method.visitLocalVariable("slot", "I", null, start, end, 1);
		method.visitLocalVariable("stack", "Lnet/minecraft/item/ItemStack;", null, start, end, 2);
		method.visitLocalVariable("chipset", "Lforestry/api/circuits/ICircuitBoard;", null, chipsetDefined, noCircuitRemoval, 3);
		method.visitLocalVariable("chipset", "Lforestry/api/circuits/ICircuitBoard;", null, newChipsetDefined, end, 3);
		// Peak stack is 3, for example the inventory, the slot and the stack at
		// setInventorySlotContents.
		method.visitMaxs(3, 4);
		method.visitEnd();

		//And no socket type to speak of
		method = writer.visitMethod(Opcodes.ACC_PUBLIC, "getSocketType", "()Lforestry/api/circuits/ICircuitSocketType;", null, null);
		method.visitCode();
		start = new Label();
		method.visitLabel(start);
		// The socket type is CircuitSocketType.NONE; patchStimulatorSlot accepts chipsets whose
		// board reports that type.
		method.visitFieldInsn(Opcodes.GETSTATIC, "forestry/api/circuits/CircuitSocketType", "NONE", "Lforestry/api/circuits/CircuitSocketType;");
		method.visitInsn(Opcodes.ARETURN);
		end = new Label();
		method.visitLabel(end);
		method.visitLocalVariable("this", "Lbinnie/extrabees/apiary/machine/AlvearyStimulator$ComponentStimulatorModifier;", null, start, end, 0);
		method.visitMaxs(1, 1);
		method.visitEnd();
		node.accept(writer);

		Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyStimulator$ComponentStimulatorModifier");
		return writer.toByteArray();
	}

	private byte[] patchStimulatorSlot(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		// Prints each method's name and descriptor to standard output before patching.
		for (MethodNode method : node.methods)
			System.out.println(method.name + " with " + method.desc);

		for (MethodNode method : node.methods)
			if (method.name.equals("isValid")) {
				// isValid gets a catch for Exception covering the method from its first node,
				// which is cast to LabelNode, up to tryEnd. The handler returns false.
				LabelNode tryEnd = new LabelNode();//Stuff we'll need
				LabelNode catchStart = new LabelNode();
				method.tryCatchBlocks.add(new TryCatchBlockNode((LabelNode) method.instructions.getFirst(), tryEnd, catchStart, "java/lang/Exception"));
				ArrayList<AbstractInsnNode> flatten = new ArrayList<>(4);

				JumpInsnNode hook = null;
				// Whenever an IFEQ or an ICONST_0 is seen, the next two nodes are collected for
				// removal, so IFEQ L, A, B collects A and B. A node collected this way can itself
				// restart the count.
				byte flattening = 0;
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext()) {
					if (flattening > 0) {//Collect the instructions to drop
						flatten.add(n);
						flattening--;
					}

					// hook ends up as the last IFEQ in the method, so the socket-type check goes
					// after that one only.
					if (n.getType() == AbstractInsnNode.JUMP_INSN && n.getOpcode() == Opcodes.IFEQ) {
						flattening = 2;//Drop the next two instructions
						hook = (JumpInsnNode) n;//Hook on the end so we can flick our logic in there

					} else if (n.getType() == AbstractInsnNode.INSN && n.getOpcode() == Opcodes.ICONST_0) {
						flattening = 2;//Drop the next two instructions
					}
				}

				// Proceeds only with a hook and at least one collected node.
				if (hook != null && flatten.size() > 0) {
					LabelNode eDefined;
					// The handler stores the exception in new local 2 and returns false; its frame
					// is F_SAME1 with the exception on the stack.
					InsnList l = new InsnList();
					l.add(catchStart);
					l.add(new FrameNode(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"}));
					l.add(new VarInsnNode(Opcodes.ASTORE, 2));
					eDefined = new LabelNode();
					l.add(eDefined);
					l.add(new InsnNode(Opcodes.ICONST_0));
					l.add(new InsnNode(Opcodes.IRETURN));
					//When these are injected they skew the AbstractInsnNode#getNext(), hence they're not put inline below
					method.instructions.insert(flatten.get(flatten.size() - 1).getNext(), l);//So this slips under that
					// One more local for e.
					method.maxLocals++;
					// getLast is cast to LabelNode, so the method's final node has to be a label.
					// e's scope runs from its store to there.
					method.localVariables.add(new LocalVariableNode("e", "Ljava/lang/Exception;", null, eDefined, (LabelNode) method.instructions.getLast(), 2));
					// tryEnd goes right after the last collected node while that node is still in
					// the list; once the collected nodes are removed, the protected range ends
					// where that run ended.
					method.instructions.insert(flatten.get(flatten.size() - 1), tryEnd);

					for (AbstractInsnNode n : flatten)
						method.instructions.remove(n);

					// l was emptied by the insert above and is refilled with the socket-type
					// check.
					l.add(new FieldInsnNode(Opcodes.GETSTATIC, "forestry/api/circuits/ChipsetManager", "circuitRegistry", "Lforestry/api/circuits/ICircuitRegistry;"));
					l.add(new VarInsnNode(Opcodes.ALOAD, 1));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitRegistry", "getCircuitboard", "(Lnet/minecraft/item/ItemStack;)Lforestry/api/circuits/ICircuitBoard;", true));
					l.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "forestry/api/circuits/ICircuitBoard", "getSocketType", "()Lforestry/api/circuits/ICircuitSocketType;", true));
					l.add(new FieldInsnNode(Opcodes.GETSTATIC, "forestry/api/circuits/CircuitSocketType", "NONE", "Lforestry/api/circuits/CircuitSocketType;"));
					// When the hook's IFEQ falls through, a board whose socket type is NONE by
					// reference makes isValid return true. Any other type jumps to the IFEQ's own
					// target, taking the same path as a failed IFEQ.
					l.add(new JumpInsnNode(Opcodes.IF_ACMPNE, hook.label));
					l.add(new InsnNode(Opcodes.ICONST_1));
					l.add(new InsnNode(Opcodes.IRETURN));
					// Inserted right after the hook, so it runs on the IFEQ's fall-through path.
					method.instructions.insert(hook, l);

					Patcher.logger.info("Succeeded in transforming binnie.extrabees.apiary.machine.AlvearyStimulator$SlotValidatorCircuit");
				} else Patcher.logger.warn("Error in transforming binnie.extrabees.apiary.machine.AlvearyStimulator$SlotValidatorCircuit");
				break;//Can't do much else
			}

		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}

	/**
	 * Emits bytecode that prints text with System.out.println. It needs two stack slots, the
	 * stream and the string, within the method's declared maximum, and leaves the stack as it
	 * found it.
	 */
	private void injectPrint(MethodVisitor method, String text) {
		method.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "out", "Ljava/io/PrintStream;");
		method.visitLdcInsn(text);
		method.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream", "println", "(Ljava/lang/String;)V", false);
	}

	private byte[] patchCombsRegistering(byte[] basicClass) {
		ClassNode node = new ClassNode();
		new ClassReader(basicClass).accept(node, 0);

		boolean ok = false;
		for (MethodNode method : node.methods)
			if (method.name.equals("postInit")) {
				for (AbstractInsnNode n = method.instructions.getFirst(); n != null; n = n.getNext())
					if (n.getType() == AbstractInsnNode.LINE && ((LineNumberNode) n).line == 38) {//The line registering each comb
						// At the line-number node for 38, adds a guard that skips the two nodes
						// following that line node when the comb in local 4 is not active.
						InsnList l = new InsnList();
						LabelNode notActive;
						l.add(notActive = new LabelNode());//Skip target for inactive combs
						l.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
						// The skip label and its F_SAME frame go after the second node past the
						// line node. InsnList.insert empties l, so it can be refilled with the
						// guard.
						method.instructions.insert(n.getNext().getNext(), l);
						// Local 4 is loaded as an EnumHoneyComb and isActive is called on it; IFEQ
						// jumps to notActive when that returns false.
						l.add(new VarInsnNode(Opcodes.ALOAD, 4));
						l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "binnie/extrabees/products/EnumHoneyComb", "isActive", "()Z", false));
						l.add(new JumpInsnNode(Opcodes.IFEQ, notActive));
						// The guard goes directly after the line node, ahead of the two nodes it
						// can skip.
						method.instructions.insert(n, l);
						ok = true;
						break;
					}
			}

		if (ok)
			Patcher.logger.info("Succeeded in transforming binnie.extrabees.products.ModuleProducts");
		else Patcher.logger.warn("Error in transforming binnie.extrabees.products.ModuleProducts");

		ClassWriter writer = new ClassWriter(0);
		node.accept(writer);
		return writer.toByteArray();
	}
}
