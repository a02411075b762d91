package cta.bot_hunter.GUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers shared by the GUI tests: configuration directories, the engine
 * stand-in, and a watcher that answers the program's modal dialogs.
 */
public final class GuiTestSupport {

    /** Title and text of each option-pane dialog seen, in order. */
    public static final List<String> dialogs =
        Collections.synchronizedList(new ArrayList<String>());

    /** Choice (radio-button text) to select in the next choice dialog, if any. */
    public static volatile String nextChoice = null;

    /** File to choose in the next file chooser, if any. */
    public static volatile File nextFile = null;

    private static Thread watcher;

    // As in the program, ConfigFrame is initialized before SharedProperties (their static
    // initializers refer to each other); tests that use SharedProperties load this class first.
    // Each test JVM that the build starts (it sets engine.jar) keeps its settings (~/.bh_gui) in
    // a home of its own, so that what one test class saves at its exit does not reach the next;
    // a program session that a test starts in a child JVM keeps the home it is given.
    static {
        if (System.getProperty("engine.jar") != null) {
            final File home = new File(System.getProperty("user.home"), "jvm-"
                                       + System.currentTimeMillis() + "-" + System.nanoTime());
            home.mkdirs();
            System.setProperty("user.home", home.getAbsolutePath());
        }
        try {
            Class.forName("cta.bot_hunter.GUI.ConfigFrame");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private GuiTestSupport() {
    }

    /**
     * Write a configuration: installed.properties and the engine configuration
     * config/engine.properties holding the given key=value pairs.
     */
    public static File makeConfig(final File dir, final String... engineKeyValues)
        throws IOException {
        final Properties installed = new Properties();
        installed.setProperty("Installation_type", "CTA_BotHunter");
        installed.setProperty("Installed_ivdate", "2026-12-18");
        installed.setProperty("Installed_version", "1.0");
        installed.setProperty("Installed_ivtimestamp", "20261218");
        store(installed, new File(dir, "installed.properties"));
        final Properties engine = new Properties();
        for (final String kv : engineKeyValues) {
            final int eq = kv.indexOf('=');
            engine.setProperty(kv.substring(0, eq), kv.substring(eq + 1));
        }
        store(engine, new File(dir, "config/engine.properties"));
        return dir;
    }

    /** The keys every engine configuration needs, for the given input_source. */
    public static String[] baseKeys(final int inputSource, final String... more) {
        final List<String> keys = new ArrayList<String>();
        keys.add("input_source=" + inputSource);
        keys.add("repository_host=localhost");
        keys.add("repository_port=0");
        keys.add("repository_style=none");
        keys.add("output_text_fn=profiles_%dt.txt");
        Collections.addAll(keys, more);
        return keys.toArray(new String[0]);
    }

    public static void store(final Properties props, final File file) throws IOException {
        file.getParentFile().mkdirs();
        final FileOutputStream out = new FileOutputStream(file);
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }

    /** Point the GUI at the engine stand-in that the build made. */
    public static void useEngine() {
        final File jar = new File(System.getProperty("engine.jar"));
        SharedProperties.getInstance().setProperty("install.dir", jar.getParent());
        SharedProperties.getInstance().setProperty("install.jar", jar.getName());
    }

    /** Ends the engines still running in the configurations (their signal files name them). */
    public static void stopEngines(final List<File> dirs) throws Exception {
        for (final File dir : dirs)
            for (final String name : new File(dir, "config").list())
                if (name.startsWith(".sigfile_"))
                    new ProcessBuilder("kill", name.substring(9)).start().waitFor();
    }

    /** Run on the event thread and return the result. */
    public static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> thrown = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        result.set(call.call());
                    } catch (Exception e) {
                        thrown.set(e);
                    }
                }
            });
        if (thrown.get() != null)
            throw thrown.get();
        return result.get();
    }

    /** A condition polled by {@link #waitFor}. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Wait up to ms for the condition; fails with what otherwise. */
    public static void waitFor(final String what, final long ms, final Condition condition)
        throws Exception {
        final long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what
                                         + "; dialogs seen: " + dialogs);
            Thread.sleep(100);
        }
    }

    /** True when a recorded dialog contains the text. */
    public static boolean sawDialog(final String text) {
        synchronized (dialogs) {
            for (final String d : dialogs)
                if (d.contains(text))
                    return true;
        }
        return false;
    }

    /**
     * Start the watcher that answers modal dialogs: option panes are recorded
     * and closed (selecting {@link #nextChoice} when it names one of their
     * buttons), file choosers take {@link #nextFile}.
     */
    public static synchronized void startDialogWatcher() {
        if (watcher != null)
            return;
        watcher = new Thread("dialog-watcher") {
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(150);
                            SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        answerDialogs();
                                    }
                                });
                        } catch (Exception ignored) {
                        }
                    }
                }
            };
        watcher.setDaemon(true);
        watcher.start();
    }

    private static void answerDialogs() {
        for (final Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing())
                continue;
            final JDialog d = (JDialog) w;
            final JOptionPane pane = find(d, JOptionPane.class);
            if (pane != null) {
                final StringBuilder text = new StringBuilder(d.getTitle()).append(": ");
                describe(pane.getMessage(), text);
                dialogs.add(text.toString());
                final String choice = nextChoice;
                if (choice != null && pane.getMessage() instanceof Object[]) {
                    for (final Object o : (Object[]) pane.getMessage())
                        if (o instanceof AbstractButton
                            && choice.equals(((AbstractButton) o).getText())) {
                            ((AbstractButton) o).setSelected(true);
                            nextChoice = null;
                        }
                }
                d.setVisible(false);
                d.dispose();
                continue;
            }
            final JFileChooser chooser = find(d, JFileChooser.class);
            if (chooser != null && nextFile != null) {
                chooser.setSelectedFile(nextFile);
                nextFile = null;
                chooser.approveSelection();
            }
        }
    }

    private static void describe(final Object message, final StringBuilder text) {
        if (message instanceof Object[]) {
            for (final Object o : (Object[]) message)
                describe(o, text);
        } else if (message instanceof AbstractButton) {
            text.append(" [").append(((AbstractButton) message).getText()).append(']');
        } else if (message != null) {
            text.append(message);
        }
    }

    /** First component of the given type under c, or null. */
    public static <T> T find(final Component c, final Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (final Component child : ((Container) c).getComponents()) {
                final T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Opens the configuration as the start does; its window. */
    public static ConfigFrame open(final File dir) throws Exception {
        ConfigFrame.OpenConfigFrame(dir.getPath());
        return onEdt(() -> {
                for (final java.awt.Frame f : java.awt.Frame.getFrames())
                    if (f instanceof ConfigFrame && f.isShowing()
                        && f.getTitle().equals("BotHunter: " + dir.getName()))
                        return (ConfigFrame) f;
                return null;
            });
    }

    /** The button with the given text under c (menus and their submenus included), or null. */
    public static AbstractButton button(final Component c, final String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
            return (AbstractButton) c;
        final Component[] children = c instanceof javax.swing.JMenu
            ? ((javax.swing.JMenu) c).getMenuComponents()
            : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (final Component child : children) {
            final AbstractButton found = button(child, text);
            if (found != null)
                return found;
        }
        return null;
    }
}
