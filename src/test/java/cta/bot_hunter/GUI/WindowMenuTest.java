/*
 * Opens two configuration windows and a profile window owned by the first, then drives the Window
 * menu and checks the frames' menu entries, order, state and bounds. The helpers read menu entries
 * and bounds on the event thread, and bounds are sorted by screen position so the checks don't
 * depend on the order frames are passed. After each menu command the test polls, since the window
 * system applies geometry and state changes later.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

import cta.bot_hunter.GUI.parser.BotProfile;

/**
 * J15: the Window menu lists every window as a tree (a profile window under its configuration
 * window), brings the chosen one to front, and cascades and tiles them.
 */
public class WindowMenuTest {

    /**
     * The Window menu is taken as the next-to-last menu of the menu bar; a menu added after it
     * would shift this index.
     */
    private static JMenu windowMenu(final ConfigFrame f) {
        return f.getRootPane().getJMenuBar().getMenu(f.getRootPane().getJMenuBar().getMenuCount() - 2);
    }

    /** Window titles listed by the Window menu, each with its indent in pixels. */
    private static List<String> listed(final ConfigFrame f) throws Exception {
        // Only items with an icon count as window entries; each is recorded as "<icon width>
        // <title>", the icon width standing for the indent, so other items such as the arrange
        // commands are skipped.
        return GuiTestSupport.onEdt(() -> {
                final List<String> windows = new ArrayList<String>();
                for (final Component c : windowMenu(f).getMenuComponents())
                    if (c instanceof JMenuItem && ((JMenuItem) c).getIcon() != null)
                        windows.add(((JMenuItem) c).getIcon().getIconWidth() + " "
                                    + ((JMenuItem) c).getText());
                return windows;
            });
    }

    /** The frames' bounds, left to right, then top to bottom. */
    private static List<Rectangle> bounds(final Frame... frames) throws Exception {
        // Sorted by x, then y: tiles at x = 802, 0 and 401 come back as 0, 401, 802 whatever order
        // the frames were passed in.
        final List<Rectangle> all = GuiTestSupport.onEdt(() -> {
                final List<Rectangle> r = new ArrayList<Rectangle>();
                for (final Frame f : frames)
                    r.add(f.getBounds());
                return r;
            });
        all.sort((r1, r2) -> r1.x != r2.x ? r1.x - r2.x : r1.y - r2.y);
        return all;
    }

    @Test
    public void listsRaisesAndArranges() throws Exception {
        final ConfigFrame alpha = GuiTestSupport.open(GuiTestSupport.makeConfig(
            new File("target/windows/alpha"), GuiTestSupport.baseKeys(3)));
        final ConfigFrame beta = GuiTestSupport.open(GuiTestSupport.makeConfig(
            new File("target/windows/beta"), GuiTestSupport.baseKeys(2)));
        // The profile window is created on the event thread with alpha as its owner, which is what
        // places it under alpha in the menu.
        final ProfileFrame profile = GuiTestSupport.onEdt(() -> {
                final ProfileFrame p = new ProfileFrame(alpha, new BotProfile(), "run - ");
                p.setVisible(true);
                return p;
            });
        // The listing is read from beta's menu: each window's menu lists every window, not only
        // its own.
        final List<String> listed = listed(beta);
        assertEquals(3, listed.size());
        assertTrue(listed.get(0), listed.get(0).endsWith(" BotHunter: alpha"));
        assertTrue(listed.get(1), listed.get(1).endsWith(" " + profile.getTitle()));
        assertTrue(listed.get(2), listed.get(2).endsWith(" BotHunter: beta *"));
        // Worked example: an entry "16 run - …" under "0 BotHunter: alpha" passes because 16 > 0,
        // which is how nesting shows in the menu.
        assertTrue(listed.toString(), Integer.parseInt(listed.get(1).split(" ")[0])
                   > Integer.parseInt(listed.get(0).split(" ")[0]));

        // Choosing a window brings it to front.
        assertFalse(OpenConfigurationTest.showsInputField(alpha));
        // The entry for alpha is chosen from beta's menu; showsInputField(alpha) turning true is
        // taken as alpha having come to front.
        OpenConfigurationTest.click(windowMenu(beta), "BotHunter: alpha");
        GuiTestSupport.waitFor("alpha in front", 5000,
                               () -> OpenConfigurationTest.showsInputField(alpha));

        // Tiling and cascading keep the windows' order on screen. (Without a window manager, the
        // X server may report an earlier geometry first: wait for the last.)
        OpenConfigurationTest.click(windowMenu(beta), "Tile Horizontally");
        // Horizontal tiles have equal widths and a 1-pixel gap: with width 400, a tile at x = 0 is
        // followed by one at x = 401, then x = 802.
        GuiTestSupport.waitFor("horizontal tiles", 5000, () -> {
                final List<Rectangle> b = bounds(alpha, profile, beta);
                return b.get(0).width == b.get(1).width && b.get(1).width == b.get(2).width
                    && b.get(0).x + b.get(0).width + 1 == b.get(1).x
                    && b.get(1).x + b.get(1).width + 1 == b.get(2).x;
            });
        OpenConfigurationTest.click(windowMenu(alpha), "Tile Vertically");
        // The same check along y: equal heights, each tile starting one pixel below the previous
        // one's bottom edge.
        GuiTestSupport.waitFor("vertical tiles", 5000, () -> {
                final List<Rectangle> b = bounds(alpha, profile, beta);
                return b.get(0).height == b.get(1).height && b.get(1).height == b.get(2).height
                    && b.get(0).y + b.get(0).height + 1 == b.get(1).y
                    && b.get(1).y + b.get(1).height + 1 == b.get(2).y;
            });
        OpenConfigurationTest.click(windowMenu(alpha), "Cascade");
        // Cascade offsets each window 30 pixels right and down from the previous, e.g. (10, 10),
        // (40, 40), (70, 70).
        GuiTestSupport.waitFor("cascade", 5000, () -> {
                final List<Rectangle> b = bounds(alpha, profile, beta);
                return b.get(1).getLocation().equals(new Point(b.get(0).x + 30, b.get(0).y + 30))
                    && b.get(2).getLocation().equals(new Point(b.get(1).x + 30, b.get(1).y + 30));
            });

        // Minimize; Maximize on a minimized window restores it.
        OpenConfigurationTest.click(windowMenu(alpha), "Minimize");
        // The extended state is read on the event thread, like every other frame property here.
        GuiTestSupport.waitFor("minimized", 5000, () -> GuiTestSupport.onEdt(
                                   () -> alpha.getExtendedState() == Frame.ICONIFIED));
        // Maximize on an iconified window is expected to give NORMAL, a restore, rather than a
        // maximized state.
        OpenConfigurationTest.click(windowMenu(alpha), "Maximize");
        GuiTestSupport.waitFor("restored", 5000, () -> GuiTestSupport.onEdt(
                                   () -> alpha.getExtendedState() == Frame.NORMAL));
    }
}
