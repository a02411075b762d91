/*
 * Tests the low-memory monitor by moving its threshold in SharedProperties rather than by using up
 * memory. One prior run is opened first, so the warning has a tab to name. The limit is then
 * raised far above any free memory to bring on the warning and disable the prior-run menu items.
 * Lowering it back to 1 should enable those items again and clear LOW_MEMORY.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * J16: free memory under the memory_monitor_* threshold gives a Low Memory Condition warning
 * naming the open prior tabs, and disables opening prior runs until memory recovers.
 */
public class LowMemoryTest {

    private static void threshold(final String bytes) throws Exception {
        // Only the limit changes; UpdateNotify is then called on the EDT to pass the change on.
        SharedProperties.getInstance().setProperty("memory_monitor_limit", bytes);
        GuiTestSupport.onEdt(() -> {
                SharedProperties.UpdateNotify();
                return null;
            });
    }

    private static boolean priorsEnabled(final JMenuBar bar) throws Exception {
        // True only when both Open Prior Run… and Recent Prior Runs are enabled, so one left
        // disabled fails the recovery wait.
        return GuiTestSupport.onEdt(() -> GuiTestSupport.button(bar, "Open Prior Run…").isEnabled()
                                    && GuiTestSupport.button(bar, "Recent Prior Runs").isEnabled());
    }

    @Test
    public void warnsAndDisablesPriorsUntilMemoryRecovers() throws Exception {
        GuiTestSupport.startDialogWatcher();
        // These settings are in place before the frame opens; only the limit is changed later,
        // through threshold.
        SharedProperties.getInstance().setProperty("memory_monitor_poll", "100");
        SharedProperties.getInstance().setProperty("memory_monitor_percent", "0");
        SharedProperties.getInstance().setProperty("memory_monitor_limit", "1");
        final File dir = GuiTestSupport.makeConfig(new File("target/lowmem/live"),
                                                   GuiTestSupport.baseKeys(2));
        final File prior = new File(dir, "profiles_run1.txt");
        try (FileWriter w = new FileWriter(prior)) {
            // One profile record closed by the separator line gives the prior run some content to
            // open.
            w.write("Score: 1.0\nInfected Target: 10.0.0.5\nInfector List: 192.0.2.7(1)\n"
                    + "==== SEPARATOR ====\n");
        }
        final ConfigFrame frame = GuiTestSupport.open(dir);
        final JMenuBar bar = frame.getRootPane().getJMenuBar();
        GuiTestSupport.nextFile = prior.getCanonicalFile();
        OpenConfigurationTest.click(bar, "Open Prior Run…");
        GuiTestSupport.waitFor("the prior tab", 5000,
                               () -> frame.getModePanel().getPriorTabs().tab_count() == 1);
        assertTrue(priorsEnabled(bar));

        // Long.MAX_VALUE / 2 bytes is more than any free memory, so the low-memory condition
        // should set in.
        threshold(Long.toString(Long.MAX_VALUE / 2));
        // The text says one open prior tab because exactly one was opened above.
        GuiTestSupport.waitFor("the warning", 5000,
                               () -> GuiTestSupport.sawDialog("There is one open prior tab."));
        assertTrue(GuiTestSupport.sawDialog("Low Memory Condition"));
        GuiTestSupport.waitFor("priors disabled", 5000, () -> !priorsEnabled(bar));

        // Back to 1 byte, the starting limit, so memory counts as recovered.
        threshold("1");
        GuiTestSupport.waitFor("priors enabled", 5000, () -> priorsEnabled(bar));
        // The LOW_MEMORY state must be cleared as well, not only the menu items enabled again.
        assertFalse(frame.isTrueState(cta.bot_hunter.GUI.state.Key.LOW_MEMORY));
    }
}
