// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.fml.loading;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

// GLFW (served by lwjgl-glfw) needs its native library and a real window, neither of which exists here. The agent hands
// its class here before it is defined: the static initializer that links the native library is left out (the key and
// action constants need none), and glfwGetKey reads the stand-in window's keyboard (Window.keyState), as GLFW reads the
// real window's. Every other GLFW function stays as it is and fails as it would without the library.
final class StandInGlfw {
    static final String NAME = "org/lwjgl/glfw/GLFW";

    private StandInGlfw() {}

    static byte[] transform(byte[] bytes) {
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                if (name.equals("<clinit>")) return null;
                MethodVisitor method = super.visitMethod(access, name, desc, signature, exceptions);
                if (!name.equals("glfwGetKey") || !desc.equals("(JI)I")) return method;
                method.visitCode();
                method.visitVarInsn(Opcodes.LLOAD, 0);
                method.visitVarInsn(Opcodes.ILOAD, 2);
                method.visitMethodInsn(Opcodes.INVOKESTATIC, "com/mojang/blaze3d/platform/Window", "keyState", "(JI)I", false);
                method.visitInsn(Opcodes.IRETURN);
                method.visitMaxs(3, 3);
                method.visitEnd();
                return null; // the original body (a call into the native library) is dropped
            }
        }, 0);
        return writer.toByteArray();
    }
}
