/*
 * Declares a fixer for the 4.5.x-4.6.x range whose annotation names one entry creator and one
 * entry modifier, with everything else inherited from AbstractFixer.
 */
package ru.norretia.elscuf.fixer;

import java.util.jar.JarFile;

import ru.norretia.elscuf.fixer.entry.creator.HardwareKeycodeTranslatorCreator;
import ru.norretia.elscuf.fixer.entry.modifier.EclipseMNFixWidgetModifier;

@Fixer(
       version =        "4.5.x-4.6.x",
       entryCreators =  {
               HardwareKeycodeTranslatorCreator.class,
       },
       entryModifiers = {
               EclipseMNFixWidgetModifier.class,
       }
)
public class EclipseMNFixer extends AbstractFixer
{
    // The jar goes straight to AbstractFixer, since this class keeps no state of its own.
    public EclipseMNFixer(JarFile jar) {
        super(jar);
    }
}
