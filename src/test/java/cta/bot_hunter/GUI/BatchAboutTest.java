package cta.bot_hunter.GUI;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** J14: Help > About shows the version that the engine jar, first on the class path, reports. */
public class BatchAboutTest {

    // The GUI takes its engine from the first class path entry when SharedProperties loads, so
    // this must run before anything loads it.
    static {
        System.setProperty("java.class.path", new File(System.getProperty("engine.jar"))
                           .getAbsolutePath() + File.pathSeparator
                           + System.getProperty("java.class.path"));
    }

    @Test
    public void aboutShowsEngineVersion() throws Exception {
        ConfigFrame.OpenConfigFrame(null, null);
        SwingUtilities.invokeLater(() -> {
                for (final java.awt.Frame f : java.awt.Frame.getFrames())
                    if (f instanceof ConfigFrame)
                        GuiTestSupport.button(((ConfigFrame) f).getRootPane().getJMenuBar(),
                                              "About BotHunter").doClick();
            });
        final String[] text = new String[1];
        GuiTestSupport.waitFor("the About dialog", 5000, () -> GuiTestSupport.onEdt(() -> {
                for (final Window w : Window.getWindows())
                    if (w instanceof AboutDialog && w.isShowing())
                        text[0] = GuiTestSupport.find(w, JEditorPane.class).getText()
                            .replaceAll("\\s+", " ");
                return text[0] != null;
            }));
        assertTrue(text[0], text[0].contains("version 1.0 (engine stand-in)"));
        assertTrue(text[0], text[0].contains("GUI version 1.0"));
    }
}
