/*
 * Checks that ConfigFrame.OpenConfigFrame refuses a broken configuration directory by throwing
 * InvalidConfiguration whose message names the problem. Each case builds a fresh directory with
 * GuiTestSupport.makeConfig, spoils one file or key, then hands it to refused. refused fails the
 * test if the open returns normally. The counter n gives each case a directory of its own, so
 * damage done for one case never carries into the next.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The validation of a configuration directory (J1, J2): each refusal names its problem.
 */
public class ConfigValidationTest {

    /**
     * Shared by every config() call and bumped each time, so the cases get c0, c1, c2 and so on.
     */
    private static int n = 0;

    /** A valid batch configuration under target/validation, to be spoilt. */
    private static File config(final String... engineKeyValues) throws Exception {
        // With no arguments the engine keys default to baseKeys(3), and every other required key
        // is present.
        return GuiTestSupport.makeConfig(new File("target/validation/c" + n++),
                                         engineKeyValues.length > 0 ? engineKeyValues
                                         : GuiTestSupport.baseKeys(3));
    }

    private static void refused(final File dir, final String problem) throws Exception {
        try {
            // Any exception other than InvalidConfiguration escapes and fails the test as an
            // error.
            ConfigFrame.OpenConfigFrame(dir.getPath());
            fail("accepted " + dir);
        } catch (final InvalidConfiguration e) {
            // Only containment is checked, so the message may carry more text around the problem,
            // such as the path.
            assertTrue(e.getMessage(), e.getMessage().contains(problem));
        }
    }

    @Test
    public void refusals() throws Exception {
        refused(new File("target/validation/none"), "Not a directory.");

        File dir = config();
        new File(dir, "installed.properties").delete();
        refused(dir, "\"installed.properties\"; Not found.");

        dir = config();
        // Opening and closing the stream truncates the file to zero bytes, which is a different
        // refusal from a missing file.
        new FileOutputStream(new File(dir, "installed.properties")).close();
        refused(dir, "\"installed.properties\"; Is zero length.");

        dir = config();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "installed.properties"))) {
            // The type is correct here and only Installed_version is left out, so the missing-key
            // check is what fires.
            out.write("Installation_type=CTA_BotHunter\nInstalled_ivdate=x\n".getBytes());
        }
        refused(dir, "Missing property: Installed_version");

        dir = config();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "installed.properties"))) {
            // All four installed keys are present and only the type differs, so this isolates the
            // type check.
            out.write(("Installation_type=Other\nInstalled_ivdate=x\nInstalled_version=1\n"
                       + "Installed_ivtimestamp=1\n").getBytes());
        }
        refused(dir, "Installation_type is not \"CTA_BotHunter\"");

        dir = config();
        new File(dir, "config/engine.properties").delete();
        // File.separator makes the expected text match the relative path on any platform.
        refused(dir, "\"config" + File.separator + "engine.properties\"; Not found.");

        // Mode 3 keys are written by hand so that output_text_fn, which baseKeys always adds, is
        // absent.
        refused(config("input_source=3", "repository_host=h", "repository_port=0",
                       "repository_style=none"), "Missing property: output_text_fn");
        // baseKeys(4) and baseKeys(0) keep every required key, so the input_source value alone
        // causes these two refusals.
        refused(config(GuiTestSupport.baseKeys(4)), "Pipe-stream mode not supported by GUI.");
        refused(config(GuiTestSupport.baseKeys(0)), "Unknown BotHunter input mode: 0");
    }
}
