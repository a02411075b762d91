/*
 * Base for the configuration panels: holds the owning ConfigFrame and a Persistence object built
 * for this panel, so subclasses can register further persistent parts through getPersistence() and
 * receive stored values through updateFromProperties.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;

import javax.swing.JPanel;

public abstract class ConfigPanel extends JPanel
                                  implements Persistent {

  public static final String version_string =
    "$Id: ConfigPanel.java 142 2008-08-14 05:09:31Z dev $";

  private final Persistence persistence;
  
  private final ConfigFrame configFrame;
  
  protected ConfigPanel(ConfigFrame configFrame) {
    this.persistence = new Persistence(this);
    
    this.configFrame = configFrame;
  }
  
  protected ConfigFrame getConfigFrame() {
    return configFrame;
  }

  public Persistence getPersistence() {
    return persistence;
  }
}
