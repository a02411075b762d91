package com.sri.util.xse;

import com.sri.util.net.SocksProxyEnabler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the outside remote update service. It reaches no network: the repository of
 * update packages is a local folder, named by the system property
 * <code>remote.update.repository</code> (default: <code>remote_update_repository</code> in the
 * user's home directory). Each plain, non-hidden file in that folder is one update package.
 * A package counts as installed in the update directory when a file of the same name, the same
 * length and a modification time no older than the package's is there; installing copies it
 * there, keeping its modification time.
 */
public final class RemoteUpdateService {
    /** System property naming the repository folder. */
    public static final String REPOSITORY_PROPERTY = "remote.update.repository";

    private RemoteUpdateService() {
    }

    /**
     * @return the folder standing for the update repository
     */
    private static File repository() {
        String path = System.getProperty(REPOSITORY_PROPERTY);
        if (path == null) {
            path = System.getProperty("user.home") + File.separator + "remote_update_repository";
        }
        return new File(path);
    }

    /**
     * Compares the repository's packages with those installed in a directory and, if asked,
     * installs the missing ones.
     *
     * @param dir update directory in which packages are installed
     * @param apply whether to install the packages not yet installed
     * @param verbose whether to tell on standard output what is found and done
     * @param proxy proxy the repository would be reached through, or null; only named
     * @param caller the object asking; unused
     * @return without apply, how many packages are not yet installed in dir; with apply, how
     *         many were installed
     * @throws IOException when a package cannot be copied
     */
    public static int CheckAllForUpdates(String dir, boolean apply, boolean verbose,
                                         SocksProxyEnabler proxy, Object caller)
        throws IOException
    {
        File repository = repository();
        File target_dir = new File(dir);
        if (verbose) {
            System.out.println("Checking " + repository + " for updates to " + target_dir
                               + (proxy == null ? "" : " through " + proxy));
        }
        File[] packages = repository.listFiles();
        if (packages == null) return 0;

        int count = 0;
        for (File pkg : packages) {
            if (!pkg.isFile() || pkg.isHidden()) continue;
            File installed = new File(target_dir, pkg.getName());
            if (installed.isFile()
                && installed.length() == pkg.length()
                && installed.lastModified() >= pkg.lastModified()) continue;
            if (apply) {
                if (!target_dir.isDirectory() && !target_dir.mkdirs()) {
                    throw new IOException("Cannot create update directory " + target_dir);
                }
                Files.copy(pkg.toPath(), installed.toPath(),
                           StandardCopyOption.REPLACE_EXISTING,
                           StandardCopyOption.COPY_ATTRIBUTES);
                if (verbose) System.out.println("Installed " + pkg.getName());
            } else if (verbose) {
                System.out.println("Update available: " + pkg.getName());
            }
            count++;
        }
        return count;
    }
}
