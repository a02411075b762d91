package cta.anonymizer.util;

import java.io.File;
import java.io.FileFilter;

import javax.swing.JFileChooser;

/**
 * Stand-in for the outside library's filter of engine input files: accepts an existing plain
 * file whose name ends in one of the input extensions (the ones BatchRunner strips to name the
 * batch output), and offers the same choice to a file chooser.
 */
public class CTAInputFileFilter implements FileFilter {
    /** Input file extensions, matched case-sensitively as BatchRunner strips them. */
    private static final String[] EXTENSIONS = {
        ".alerts", ".log", ".pcap", ".tcpd", ".txt", ".gz"
    };

    /**
     * @param name a file name
     * @return whether it ends in one of {@link #EXTENSIONS}
     */
    private static boolean hasInputExtension(String name) {
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) return true;
        }
        return false;
    }

    /**
     * @return whether the path is an existing plain file with an input extension
     */
    public boolean accept(File path) {
        return path.isFile() && hasInputExtension(path.getName());
    }

    /**
     * Adds a chooser filter showing folders and input files, and makes it the selected one.
     */
    public void addFiltersToChooser(JFileChooser chooser) {
        javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter() {
            public boolean accept(File path) {
                return path.isDirectory() || hasInputExtension(path.getName());
            }

            public String getDescription() {
                StringBuilder description = new StringBuilder("Input files (");
                for (int i = 0; i < EXTENSIONS.length; i++) {
                    if (i > 0) description.append(", ");
                    description.append('*').append(EXTENSIONS[i]);
                }
                return description.append(')').toString();
            }
        };
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
    }
}
