/*
 * Checks the two values that remote updates depend on: remoteUpdatePath and remoteUpdateProxy.
 * Each case writes a mode 2 configuration with the given extra keys into its own directory under
 * target/rupd-config, opens its window, and reads one value. As asserted, a path comes back only
 * when the service is manual or automatic and a repository_style is present. A proxy comes back
 * only for the proxy and proxyssl styles.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

/**
 * What remote updates rest on: the update directory a configuration allows (remoteUpdatePath)
 * and the SOCKS proxy it names (remoteUpdateProxy).
 */
public class RemoteUpdateConfigTest {

    private static ConfigFrame open(final String name, final String... keys) throws Exception {
        // Canonical, and separate per case, so each configuration opens in its own window.
        final File dir = new File("target/rupd-config/" + name).getCanonicalFile();
        return GuiTestSupport.open(GuiTestSupport.makeConfig(dir, GuiTestSupport.baseKeys(2, keys)));
    }

    @Test
    public void updatePathNeedsServiceAndStyle() throws Exception {
        final String manual = open("manual", "remote_update_service=manual",
                                   "repository_style=direct",
                                   "remote_update_dir=$user_home/updates").remoteUpdatePath();
        // $user_home in remote_update_dir expands to the user.home property, giving user.home +
        // "/updates".
        assertEquals(System.getProperty("user.home") + "/updates", manual);
        assertEquals("/opt/updates",
                     open("automatic", "remote_update_service=automatic",
                          "repository_style=proxy", "remote_update_dir=/opt/updates")
                     .remoteUpdatePath());
        // The service "never" gives null even when a directory and a style are set.
        assertNull(open("never", "remote_update_service=never", "repository_style=direct",
                        "remote_update_dir=/opt/updates").remoteUpdatePath());
        // Without a repository_style, even the automatic service gives null.
        assertNull(open("styleNone", "remote_update_service=automatic",
                        "remote_update_dir=/opt/updates").remoteUpdatePath());
    }

    @Test
    public void proxyOnlyForProxyStyles() throws Exception {
        // The text carries the type plus the host and port taken from socks_proxy_host and
        // socks_proxy_port.
        assertEquals("SOCKS proxy socks.example:1080",
                     open("proxy", "repository_style=proxy", "socks_proxy_host=socks.example",
                          "socks_proxy_port=1080").remoteUpdateProxy().toString());
        assertNotNull(open("proxyssl", "repository_style=proxyssl",
                           "socks_proxy_host=socks.example", "socks_proxy_port=1080")
                      .remoteUpdateProxy());
        // The direct style gives null even when host and port are set.
        assertNull(open("direct", "repository_style=direct", "socks_proxy_host=socks.example",
                        "socks_proxy_port=1080").remoteUpdateProxy());
    }
}
