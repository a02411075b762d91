/*
 * Alternates a component's background between the color it had at construction and a blink color
 * on every tick of a Swing timer. The rate and the color come from shared properties, are read
 * again on every start(), and stop() always puts the original background back.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.SharedProperties;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Makes a Swing component "blink" by alternating its background
 * between its original color and the blink color.
 *
 * Example:
 *   JLabel statusLight = new JLabel();     
 *   BlinkTimer t = new BlinkTimer(statusLight);
 *
 *   t.start();
 *   ...
 *   t.stop();
 */

final public class BlinkTimer extends Timer implements ActionListener
{
  public static final String version_string =
    "$Id: BlinkTimer.java 142 2008-08-14 05:09:31Z dev $";

  private static final long serialVersionUID = -1897066841593819620L;

  /*
   * Blink color used when no "blink_color" property is set.
   */
  
  private final static int DefaultBlinkColor = (new Color(255, 255, 170)).getRGB();

  private final JComponent component;
  private final Color original;
  private Color blinkColor;
  private boolean isBlinking = false;

  public BlinkTimer(JComponent component) {
    // No listener is passed to the superclass, and the timer adds itself after its fields are set,
    // so a tick never sees an unset component.
    super(SharedProperties.GetIntProperty("blink_rate", 500), null);

    this.component = component;
    // Captured once at construction, so every stop() restores this color.
    this.original = component.getBackground();
    this.blinkColor =
      new Color(SharedProperties.GetIntProperty("blink_color",
                                               DefaultBlinkColor));

    addActionListener(this);
  }

  /**
   * Rereads "blink_rate" (default 500 ms) and "blink_color" so property changes take effect on the
   * next start.
   */
  public void start() {
    setDelay(SharedProperties.GetIntProperty("blink_rate", 500));
    blinkColor =
      new Color(SharedProperties.GetIntProperty("blink_color",
                                               DefaultBlinkColor));
    super.start();
  }

  public void stop() {
    super.stop();

    isBlinking = false;
    component.setBackground(original);
    component.repaint();
  }
  
  public void actionPerformed(ActionEvent event) {
    // Toggles from the current phase, so two ticks return the component to its original color.
    component.setBackground(isBlinking ? original : blinkColor);
    component.repaint();
    isBlinking = !isBlinking;
  }
}
