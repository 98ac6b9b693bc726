/*
 * Rewrites the SWT Widget class with ASM so that, inside setKeyState, the event's keyCode is
 * replaced by HardwareKeycodeTranslator.translateKey(keyCode, hardware_keycode) before the method
 * reads it after its lookupswitch. The class is read, filtered through WidgetClassVisitor, which
 * wraps only setKeyState in AddKeycodeTranslatorMethodVisitor, and written back with frames
 * recomputed. The patched flag is shared by both inner visitors and checked by doModify once the
 * whole class has been visited.
 */
package ru.norretia.elscuf.fixer.entry.modifier;

import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.sourceforge.lesch.util.HardwareKeycodeTranslator;

import ru.norretia.elscuf.fixer.exception.PatchException;
import ru.norretia.elscuf.util.NameConverter;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * Patch modifier for class org.eclipse.swt.widgets.Widget
 *
 */
public class EclipseMNFixWidgetModifier extends AbstractEntryModifier {

    private static final String CLASS_NAME = "org.eclipse.swt.widgets.Widget";
    private static final String METHOD_NAME="setKeyState";
    private static final String TRANSLATE_KEY="translateKey";
    private static final String EVENT="org/eclipse/swt/widgets/Event";
    private static final String KEY_CODE="keyCode";
    private static final String GDK_EVENT_KEY="org/eclipse/swt/internal/gtk/GdkEventKey";
    private static final String HARDWARE_KEYCODE="hardware_keycode";

    /**
     * Never reset, so one instance injects the instructions at most once, in the first matching
     * method.
     */
    private boolean patched = false;
    public EclipseMNFixWidgetModifier(JarFile jar) {
        super(jar);
    }

    @Override
    public boolean isApplicable(JarEntry entry) {
        // The converted name must equal the entry name exactly, so at most this one class entry is
        // selected.
        String entryName = NameConverter.convertClassNameToPath(CLASS_NAME);
        return entryName.equals(entry.getName());
    }

    @Override
    public void doModify(JarEntry entry, JarOutputStream outStream) throws Exception {
        InputStream entryStream = jar.getInputStream(entry);
        ClassReader reader = new ClassReader(entryStream);
        // COMPUTE_FRAMES rebuilds stack map frames and maximum stack sizes, which the injected
        // instructions change.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_FRAMES);
        reader.accept(new WidgetClassVisitor(writer), 0);
        // The bytes are written before the check, so an unpatched class still ends up in the
        // entry; the PatchException is then wrapped again by modify.
        outStream.write(writer.toByteArray());
        if (!patched) {
            throw new PatchException(String.format("Failed to patch %s entry", entry.getName()));
        }
    }

    private class WidgetClassVisitor extends ClassVisitor {
        public WidgetClassVisitor(ClassVisitor cv) {
            super(Opcodes.ASM5, cv);
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
            // The super call keeps every method in the output; a match is by name alone, so each
            // method called setKeyState gets wrapped.
            MethodVisitor methodVisitor = super.visitMethod(access, name, desc, signature, exceptions);
            if (METHOD_NAME.equals(name)) {
                log.fine(LogUtil.msg("Found {0} method", METHOD_NAME));
                methodVisitor = new AddKeycodeTranslatorMethodVisitor(methodVisitor);
            }
            return methodVisitor;
        }
    }

    private class AddKeycodeTranslatorMethodVisitor extends MethodVisitor {
        /**
         * Per method: only a keyCode read after a lookupswitch is a target.
         */
        private boolean lookupSwitchFound = false;
        public AddKeycodeTranslatorMethodVisitor(MethodVisitor mv) {
            super(Opcodes.ASM5, mv);
        }

        @Override
        public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
            lookupSwitchFound = true;
            log.fine("Found lookupSwitch instruction");
            super.visitLookupSwitchInsn(dflt, keys, labels);
        }

        @Override
        public void visitFieldInsn(int opcode, String owner, String name, String desc) {
            if (lookupSwitchFound && !patched) {
                // Trace of the operand stack: the original GETFIELD's reference r is on top; ALOAD
                // 1 and GETFIELD give [r, keyCode]; ALOAD 2 and GETFIELD give [r, keyCode,
                // hardware_keycode]; INVOKESTATIC leaves [r, translated]; PUTFIELD stores into r
                // and empties the stack; ALOAD 1 pushes the reference back for the original read.
                if (opcode == Opcodes.GETFIELD
                        && KEY_CODE.equals(name)
                        && EVENT.equals(owner)
                        && Type.INT_TYPE.getDescriptor().equals(desc)) {
                    log.fine("Injecting patching instructions...");
                    // method argument #1=org.eclipse.swt.widgets.Event
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    // class FieldInsnNode: 180: getfield, field=keyCode, class=org/eclipse/swt/widgets/Event
                    mv.visitFieldInsn(Opcodes.GETFIELD, EVENT, KEY_CODE, Type.INT_TYPE.getDescriptor());
                    // method argument #2=org.eclipse.swt.internal.gtk.GdkEventKey
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    // class FieldInsnNode: 180: getfield, field=hardware_keycode, class=org/eclipse/swt/internal/gtk/GdkEventKey
                    mv.visitFieldInsn(Opcodes.GETFIELD, GDK_EVENT_KEY, HARDWARE_KEYCODE, Type.SHORT_TYPE.getDescriptor());
                    // class MethodInsnNode: 184: invokestatic, method=translateKey, class=org/sourceforge/lesch/util/HardwareKeycodeTranslator (interface=false)
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                            Type.getType(HardwareKeycodeTranslator.class).getInternalName(),
                            TRANSLATE_KEY,
                            "(II)I", false);
                    // class FieldInsnNode: 181: putfield, field=keyCode, class=org/eclipse/swt/widgets/Event
                    mv.visitFieldInsn(Opcodes.PUTFIELD, EVENT, KEY_CODE, Type.INT_TYPE.getDescriptor());
                    // method argument #1=org.eclipse.swt.widgets.Event
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    patched = true;
                }
            }
            // Always forwarded, so after injection the original read returns the translated value.
            super.visitFieldInsn(opcode, owner, name, desc);
        }
    }
}
