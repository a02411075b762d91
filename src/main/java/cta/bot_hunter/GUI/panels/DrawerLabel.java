/*
 * Toggle icon that opens and closes the drawer window and blinks when closed with unseen messages.
 * Clicks flip the closed state, and runtime-state updates for MOTD, COUPON and UPDATE are handed
 * to the drawer window. updateLabel() then sets the window's visibility, icon, tooltip and
 * blinking, and saves the closed state. updateFromProperties restores that state.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

public final class DrawerLabel extends JLabel
                               implements Persistent,
                                          StateUpdateListener {

  public static final String version_string = "$Id: DrawerLabel.java 178 2009-03-19 22:20:53Z dev $";
  
  private static final long serialVersionUID = -4153087195734253853L;

  private static final String CLOSED_PROP = "drawer.closed";
  
  private final Persistence persistence;
  
  private final DrawerWindow drawerWindow;
  private boolean isClosed;
  private boolean newMsg = false;

  private static final ImageIcon[] icons;
  static {
    icons = new ImageIcon[3];

    icons[0] = new ImageIcon(ConfigFrame.class.getResource("images/open_drawer.gif"), "open");
    icons[1] = new ImageIcon(ConfigFrame.class.getResource("images/close_drawer.gif"), "close"); 
    icons[2] = new ImageIcon(ConfigFrame.class.getResource("images/open_drawer.gif"), "new");
  }

  private static final String[] toolTips = {
    "Open drawer", "Close drawer", "New messages"
  };

  private final Timer blinker;
  
  public DrawerLabel(DrawerWindow drawerWindow, ConfigFrame configFrame) {
    this.persistence = new Persistence(this);
    
    this.drawerWindow = drawerWindow;

    blinker = new BlinkTimer(this);
    
    setOpaque(true);
    addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent event) {
          // A click always clears the new-message mark, since opening or closing the drawer counts
          // as seeing it.
          isClosed = !isClosed;
          newMsg = false;
          updateLabel();
        }
      });

    configFrame.getRuntimeState().registerInterest(this,
                                                   Key.MOTD,
                                                   Key.COUPON,
                                                   Key.UPDATE);
  }

  private void updateLabel() {
    drawerWindow.setVisible(!isClosed);
    // For example, closed with a new message gives 0 + 2*1 = 2, so it blinks. Open always gives 1,
    // and closed with no new message gives 0.
    int index = (isClosed ? 0 : 1)
                 + (isClosed ? 2 : 0)*(newMsg ? 1 : 0);
    setIcon(icons[index]);
    if(index == 2) {
      blinker.start();
    }
    else {
      blinker.stop();
    }
    setToolTipText(toolTips[index]);
    revalidate();
    // Saved on every redraw, so the stored "drawer.closed" always matches what is on screen.
    persistence.setProperty(CLOSED_PROP, "" + isClosed);
  }
  
  public void stateUpdated(StateMap updates) {
    // The non-short-circuit | makes sure all three setters run. newMsg is true if any of them
    // returns true.
    newMsg = drawerWindow.setMOTD(updates.getMessage(Key.MOTD))
              | drawerWindow.setCoupon(updates.getMessage(Key.COUPON))
              | drawerWindow.setUpdate(updates.getMessage(Key.UPDATE));
    updateLabel();
  }
  
  public void updateFromProperties(Properties properties) {
    final String closed = properties.getProperty(CLOSED_PROP, null);
    if(closed != null) {
      // The state is closed when the property is absent, and it is written back through
      // updateLabel().
      isClosed = Boolean.parseBoolean(closed);
    }
    else {
      /* default */
      isClosed = true;
    }

    updateLabel();
  }

  public Persistence getPersistence() {
    return persistence;
  }
}
