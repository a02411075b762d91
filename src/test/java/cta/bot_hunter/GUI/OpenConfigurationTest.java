package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * J2: a configuration opened through File > Choose Config..., the Choose... button and
 * File > Recent Configs fills the empty window, opens another or raises the one that has it;
 * an invalid one gives a dialog naming the problem.
 */
public class OpenConfigurationTest {

    static ConfigFrame frame(final String title) throws Exception {
        return GuiTestSupport.onEdt(() -> {
                for (final Frame f : Frame.getFrames())
                    if (f instanceof ConfigFrame && f.isShowing() && f.getTitle().equals(title))
                        return (ConfigFrame) f;
                return null;
            });
    }

    static int frameCount() throws Exception {
        return GuiTestSupport.onEdt(() -> {
                int n = 0;
                for (final Frame f : Frame.getFrames())
                    n += f instanceof ConfigFrame && f.isShowing() ? 1 : 0;
                return n;
            });
    }

    /** Clicks the first button or menu item with the text under c. */
    static void click(final Component c, final String text) throws Exception {
        GuiTestSupport.onEdt(() -> {
                final AbstractButton b = GuiTestSupport.button(c, text);
                assertNotNull(text, b);
                b.doClick();
                return null;
            });
    }

    /** Texts of the items of the File menu's submenu, or of the File menu itself. */
    static List<String> items(final ConfigFrame f, final String submenu) throws Exception {
        return GuiTestSupport.onEdt(() -> {
                JMenu menu = f.getRootPane().getJMenuBar().getMenu(0);
                if (submenu != null)
                    menu = (JMenu) GuiTestSupport.button(menu, submenu);
                final List<String> texts = new ArrayList<String>();
                for (final Component c : menu.getMenuComponents())
                    if (c instanceof AbstractButton)
                        texts.add(((AbstractButton) c).getText());
                return texts;
            });
    }

    /** Whether the screen shows the frame's input field (its middle, in its background). */
    static boolean showsInputField(final ConfigFrame f) throws Exception {
        final Object[] at = GuiTestSupport.onEdt(() -> {
                final Container panel = f.getChoosingPanel();
                JTextField input = null;
                for (final Component c : panel.getComponents())
                    if (c instanceof JTextField)
                        input = (JTextField) c; // the configuration's field comes first
                final Point p = input.getLocationOnScreen();
                p.translate(input.getWidth() / 2, input.getHeight() / 2);
                return new Object[] {p, input.getBackground()};
            });
        final Point p = (Point) at[0];
        return new Robot().getPixelColor(p.x, p.y).equals(at[1]);
    }

    @Test
    public void opensFillsRaisesAndRefuses() throws Exception {
        GuiTestSupport.startDialogWatcher();
        final File batch = GuiTestSupport.makeConfig(new File("target/openconf/batch"),
                                                     GuiTestSupport.baseKeys(3))
            .getCanonicalFile();
        final File live = GuiTestSupport.makeConfig(new File("target/openconf/live"),
                                                    GuiTestSupport.baseKeys(2))
            .getCanonicalFile();
        final File bad = GuiTestSupport.makeConfig(new File("target/openconf/bad"),
                                                   GuiTestSupport.baseKeys(5));
        ConfigFrame.OpenConfigFrame(null, null);
        final ConfigFrame first = frame("<untitled>");
        assertTrue(items(first, null).contains("Choose Config…"));

        // File > Choose Config... fills the empty window, with the batch controls and menus.
        GuiTestSupport.nextFile = batch;
        click(first, "Choose Config…");
        GuiTestSupport.waitFor("the batch title", 5000,
                               () -> frame("BotHunter: batch") == first);
        assertEquals(batch.getPath(), GuiTestSupport.onEdt(
                         () -> GuiTestSupport.find(first.getChoosingPanel(), JTextField.class)
                         .getText()));
        assertTrue(items(first, null).contains("Choose Input…"));
        assertTrue(items(first, null).contains("Recent Inputs"));

        // The configuration's Choose... button opens a live configuration in a new window.
        GuiTestSupport.nextFile = live;
        click(first.getChoosingPanel(), "Choose…");
        GuiTestSupport.waitFor("the live window", 5000, () -> frame("BotHunter: live") != null);
        final ConfigFrame second = frame("BotHunter: live");
        assertTrue(items(second, null).contains("Open Prior Run…"));
        assertNotNull(GuiTestSupport.button(second.getRootPane().getJMenuBar(), "Shutdown"));
        assertEquals(2, frameCount());

        // Recent Configs lists both, newest first; choosing one that is open raises its window.
        final List<String> recent = items(second, "Recent Configs");
        assertEquals(live.getPath(), recent.get(0));
        assertEquals(batch.getPath(), recent.get(1));
        assertFalse(showsInputField(first));
        click(GuiTestSupport.button(second.getRootPane().getJMenuBar(), "Recent Configs"),
              batch.getPath());
        GuiTestSupport.waitFor("the batch window in front", 5000,
                               () -> showsInputField(first));
        assertEquals(2, frameCount());

        // An invalid configuration gives a dialog naming the problem.
        GuiTestSupport.nextFile = bad.getCanonicalFile();
        click(second, "Choose Config…");
        GuiTestSupport.waitFor("the dialog", 5000,
                               () -> GuiTestSupport.sawDialog("Unknown BotHunter input mode: 5"));
        assertEquals(2, frameCount());

        // Clear empties Recent Configs.
        click(GuiTestSupport.button(first.getRootPane().getJMenuBar(), "Recent Configs"),
              "Clear");
        assertTrue(items(first, "Recent Configs").isEmpty());
    }
}
