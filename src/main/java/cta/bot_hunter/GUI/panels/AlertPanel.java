/*
 * Shows short status messages in one bordered label, keeping every pending message in a
 * synchronized list whose last element is the one on screen. display() wraps a message in an Alert
 * with its own one-shot Swing timer, and the timer calls cancel() when it expires. cancel() drops
 * that alert and, if it was the one showing, falls back to the new last entry. Blinking alerts are
 * kept after all non-blinking ones, so they take the label first. The switch methods add a
 * DrawerLabel beside the label in pipe mode and remove it otherwise.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.SharedProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class AlertPanel extends ConfigPanel implements SwitchingPanel {

  public static final String version_string = "$Id: AlertPanel.java 178 2009-03-19 22:20:53Z dev $";

  private static final long serialVersionUID = -8736838385448406996L;

  private final JLabel alertLabel;
  
  private final DrawerWindow drawerWindow;
  private final DrawerLabel drawerLabel;
  
  private final Timer blinker;

  /**
   * Holds non-blinking alerts first and blinking alerts after them, so the last element is the
   * newest blinking alert if there is one. All reads and writes happen under this list's own lock.
   */
  private final List<Alert> alerts;
  /**
   * Count of non-blinking alerts, which is also the index where the next non-blinking alert is
   * inserted.
   */
  private int last_non_blinking;

  /**
   * incrementAndGet makes the first ID 1, so an alert ID never equals the -1 that display()
   * returns for messages it does not queue.
   */
  private final AtomicInteger nextID;
  
  public AlertPanel(ConfigFrame configFrame) {
    super(configFrame);
    alertLabel = new JLabel("");
    alertLabel.setOpaque(true);
    alertLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
    alertLabel.setPreferredSize(new Dimension(0,23));
    
    drawerWindow = new DrawerWindow(getConfigFrame());
    drawerLabel = new DrawerLabel(drawerWindow, getConfigFrame());

    getPersistence().addPersistent(drawerLabel);

    blinker = new BlinkTimer(alertLabel);
    alerts = Collections.synchronizedList(new ArrayList<Alert>() {
      private static final long serialVersionUID = -2144094779455569617L;

      // For example, with [A plain, B blinking] and last_non_blinking 1, adding plain C gives [A,
      // C, B] with last_non_blinking 2. C is not displayed because B is still last.
      public boolean add(Alert alert) {
        if(alert.isBlinking) {
          super.add(alert);
        }
        else {
          super.add(last_non_blinking, alert);
          last_non_blinking++;
        }
        // Redraws only when the new alert became the last element: it is always last when
        // blinking, and last when plain only if no blinking alerts exist.
        if(alert.isBlinking || last_non_blinking == size()) {
          displayLast();
        }
        return true;
      }

      // Only remove(int) keeps last_non_blinking in step, so alerts must be removed by index, as
      // cancel() does.
      public Alert remove(int where) {
        Alert alert = super.remove(where);
        if(!alert.isBlinking) {
          last_non_blinking--;
        }
        return alert;
      }
    });
    last_non_blinking = 0;
    
    nextID = new AtomicInteger(0);

    setBorder(BorderFactory.createEmptyBorder(0,10,10,10));

    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridy = 0;
    c.insets = new Insets(0,0,0,5);

    c.gridx = 0;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(alertLabel, c);
  }

  public void switchPipeMode() {
    // Clears any drawer label left by an earlier pipe-mode switch before it is added at column 1.
    wipe();

    GridBagConstraints c = new GridBagConstraints();

    c.gridy = 0;
    c.insets = new Insets(0,0,0,5);

    c.gridx = 1;
    add(drawerLabel, c);

    revalidate();
  }
  
  public void switchBatchMode() {
    if(wipe()) {
      revalidate();
    }
  }

  public void switchEmptyMode() {
    if(wipe()) {
      revalidate();
    }
  }
  
  /**
   * The constructor adds only alertLabel, so more than one child means drawerLabel is present. The
   * return value tells callers whether the layout changed and needs revalidating.
   */
  private boolean wipe() {
    Component[] components = getComponents();
    if(components.length > 1) {
      /* we're in pipe mode */
      remove(drawerLabel);

      return true;
    }
    
    return false;
  }
  
  public void drawerHeading(String repository_host, String repository_style,
      String repository_port) {
    drawerWindow.setHeading(repository_host, repository_style, repository_port);
  }
  
  public void drawerLabelVisible(final boolean visible) {
    drawerLabel.setVisible(visible);
    validate();
  }
  
  public int display(final String message) {
    // The expiry comes from the "message_display" property and defaults to 5000 ms.
    return display(message,
                   false,
                   SharedProperties.GetIntProperty("message_display", 5000));
  }

  public int display(final String message, final boolean blinking) {
    return display(message,
                   blinking,
                   SharedProperties.GetIntProperty("message_display", 5000));
  }

  public int display(final String message,
                     final boolean blinking,
                     final int expire_time) {
    synchronized(alerts) {
      // An expiry of 0 shows the message only when nothing is queued. It is never stored, so the
      // next redraw replaces it, and -1 is returned because there is nothing to cancel.
      if(expire_time == 0) {
        if(alerts.size() == 0) {
          DebugLogger.Fine("Alert: " + message);
          if(SwingUtilities.isEventDispatchThread()) {
            displayEDT(message, blinking);
          }
          else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  displayEDT(message, blinking);
                }
              });
          }
        }
        return -1;
      }

      DebugLogger.Fine("Alert: " + message);

      Alert alert = new Alert(message,
                              blinking,
                              expire_time > 0 ? expire_time : Integer.MAX_VALUE);

      alerts.add(alert);

      displayLast();

      return alert.ID;
    }
  }
  
  public void cancel(int ID) {
    synchronized(alerts) {
      if(alerts.isEmpty()) {
        return;
      }

      /* test the last alert first, since we know that's more likely to be the
       * one we want.
       */
      Alert possible = alerts.get(alerts.size() - 1);
      // When the last alert is removed, the label must be redrawn to show the entry before it, or
      // a blank label if the list is now empty.
      if(possible.ID == ID) {
        /* remove it */
        if(possible.expiration.isRunning()) {
          possible.expiration.stop();
        }
        alerts.remove(alerts.size() - 1);

        displayLast();

        return;
      }
      
      // A match here is not on screen, so removing it needs no redraw.
      for(int i = 0; i < alerts.size(); i++) {
        final Alert alert = alerts.get(i);

        if(alert.ID == ID) {
          if(alert.expiration.isRunning()) {
            alert.expiration.stop();
          }
          alerts.remove(i);
          return;
        }
      }
    }
  }

  /**
   * Display the last alert, presumed by default to be the most recent, or
   * the empty string if there are no more to be displayed. The label itself
   * is only updated on the event dispatch thread.
   */
  private void displayLast() {
    // Callers hold the alerts lock, so size() and get() see one consistent list. The text and flag
    // are copied into finals, so a deferred runnable never reads the list later.
    final String message;
    final boolean isBlinking;

    if(alerts.size() > 0) {
      Alert last = alerts.get(alerts.size() - 1);
      message = last.message;
      isBlinking = last.isBlinking;
    }
    else {
      message = "";
      isBlinking = false;
    }
    
    if(SwingUtilities.isEventDispatchThread()) {
      displayEDT(message, isBlinking);
    }
    else {
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            displayEDT(message, isBlinking);
          }
        });
    }
  }

  /**
   * Display the message, and if blinking is set to true, then start the
   * blink timer.
   */
  private void displayEDT(final String message, boolean isBlinking) {
    /* display the current top of the stack */
    alertLabel.setText(message);
    if(isBlinking) {
      blinker.start();
    }
    else {
      blinker.stop();
    }
  }
  
  public void updateFromProperties(Properties properties) {}
  
  /**
   * Its timer starts in the constructor, so the countdown begins as soon as the alert is created.
   */
  class Alert {
    
    final int ID;
    final String message;
    final boolean isBlinking;
    final Timer expiration;
    
    Alert(String message, boolean isBlinking, int time) {
      this.message = message;
      this.isBlinking = isBlinking;
      ID = nextID.incrementAndGet();

      expiration = new Timer(time, new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            // A Swing timer fires on the event dispatch thread, so an expiring alert removes
            // itself through cancel(), which takes the alerts lock.
            cancel(ID);
          }
        });
      expiration.setRepeats(false);

      expiration.start();
    }
    
    /**
     * Identity is the unique ID alone, so two alerts with the same text and flags stay distinct.
     */
    public boolean equals(Object o) {
      if(o instanceof Alert == false) {
        return false;
      }
      
      return ((Alert)o).ID == ID;
    }
    
    public int hashCode() {
      return ID;
    }
  }
}
