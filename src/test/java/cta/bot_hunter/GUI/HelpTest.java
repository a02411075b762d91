package cta.bot_hunter.GUI;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JEditorPane;

import org.junit.Test;

/**
 * J14: About shows the logo and the GUI version; Online Help, Malware Threat Center and the
 * toolbar's link button open their URL in the browser, or give a dialog when none can be launched.
 */
public class HelpTest {

    private static final File LOG = new File(System.getenv("BROWSER_LOG"));

    /** What the browser log held before the test. */
    private static final long SEEN = LOG.length();

    private static boolean browserGot(final String url) throws Exception {
        return LOG.isFile() && new String(Files.readAllBytes(LOG.toPath()), "UTF-8")
            .substring((int) SEEN).contains(url);
    }

    @Test
    public void aboutAndLinks() throws Exception {
        GuiTestSupport.startDialogWatcher();
        ConfigFrame.OpenConfigFrame(null, null);
        final ConfigFrame frame = OpenConfigurationTest.frame("<untitled>");
        OpenConfigurationTest.click(frame, "About BotHunter");
        final String text = GuiTestSupport.onEdt(() -> {
                for (final Window w : Window.getWindows())
                    if (w instanceof AboutDialog && w.isShowing())
                        return GuiTestSupport.find(w, JEditorPane.class).getText();
                return "";
            });
        final String logo = ConfigFrame.class.getResource("images/alien-159.gif").toString();
        assertTrue(text, text.contains("<img src=\"" + logo + "\""));
        assertTrue(text, text.contains("GUI version " + SharedProperties.GetProperty("GUI.version")));

        OpenConfigurationTest.click(frame, "Online Help");
        OpenConfigurationTest.click(frame, "Malware Threat Center");
        OpenConfigurationTest.click(frame.getToolbarPanel(), "Visit MTC");
        GuiTestSupport.waitFor("the browser", 10000,
                               () -> browserGot(SharedProperties.GetProperty("online.help.URL"))
                               && browserGot("http://mtc.sri.com") && browserGot("http://mtc.example"));

        // With no browser to launch, a dialog says so.
        final Field launcher = ConfigFrame.class.getDeclaredField("browserLauncher");
        launcher.setAccessible(true);
        final Object saved = launcher.get(null);
        launcher.set(null, null);
        try {
            OpenConfigurationTest.click(frame, "Online Help");
            GuiTestSupport.waitFor("the dialog", 5000,
                                   () -> GuiTestSupport.sawDialog("Browser Launching Problem"));
        } finally {
            launcher.set(null, saved);
        }
    }
}
