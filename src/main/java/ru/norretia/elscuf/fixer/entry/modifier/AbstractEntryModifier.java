/*
 * Rewrites one jar entry through a fixed sequence: modify asks the subclass's isApplicable, and
 * only on true opens a new output entry with the same name, lets doModify write the body into it,
 * and closes it. Any exception from opening, writing or closing is wrapped in a PatchException
 * naming the entry. When the entry is not applicable, nothing is written to the stream and false
 * is returned. isApplied reports whether any entry has been taken.
 */
package ru.norretia.elscuf.fixer.entry.modifier;

import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;

import ru.norretia.elscuf.fixer.exception.PatchException;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * Common class for modifiers
 */
public abstract class AbstractEntryModifier implements IEntryModifier {

    /**
     * Jar file
     */
    protected final JarFile jar;

    /**
     * Is modification applied
     */
    protected boolean isApplied = false;

    /**
     * Logger
     */
    protected final Logger log;

    /**
     * Constructor
     *
     * @param jar jar file
     */
    public AbstractEntryModifier(JarFile jar) {
        this.log = Logger.getLogger(LogUtil.logger(this));
        this.jar = jar;
    }

    @Override
    public boolean modify(JarEntry entry, JarOutputStream outStream) throws PatchException {
        log.fine(LogUtil.msg("Start processing existing entry {0}", entry.getName()));
        boolean applicable = isApplicable(entry);
        log.fine(LogUtil.msg("Is modifier applicalbe for entry: {0}", applicable));
        if (applicable) {
            log.fine(LogUtil.msg("Start modifyng existing entry {0}", entry.getName()));
            // Set before writing starts, so it stays true even if the write below then fails.
            this.isApplied = true;
            try {
                // Only the name is copied from the source entry, so its recorded size and
                // checksum, which would not fit the rewritten bytes, are not reused.
                JarEntry outEntry = new JarEntry(entry.getName());
                outStream.putNextEntry(outEntry);
                // doModify writes only the entry body; putNextEntry and closeEntry stay here, so
                // subclasses must not call them.
                doModify(entry, outStream);
                outStream.closeEntry();
            } catch (Exception e) {
                String message = String.format("Failed to modify %s entry", entry.getName());
                throw new PatchException(message, e);
            }
            log.fine(LogUtil.msg("End modifyng existing entry {0}", entry.getName()));
        }
        log.fine(LogUtil.msg("End processing existing entry {0}", entry.getName()));
        return applicable;
    }

    /**
     * Modifyng the entry
     *
     * @param entry     jar entry
     * @param outStream jar output stream
     * @throws Exception
     */
    protected abstract void doModify(JarEntry entry, JarOutputStream outStream) throws Exception;

    /**
     * Check modifyng applicability
     *
     * @param entry jar entry
     * @return modifyng applicability status
     */
    protected abstract boolean isApplicable(JarEntry entry);

    @Override
    public boolean isApplied() {
        return isApplied;
    }
}
