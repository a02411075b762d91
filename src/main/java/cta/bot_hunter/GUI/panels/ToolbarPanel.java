/*
 * Builds the toolbar row: a run button at the left, and a link button and a logo banner at the far
 * right, with the live controls inserted or removed between them. Each switch method records the
 * current mode and strips the optional controls with wipe. In pipe mode, it then re-adds the stop,
 * status, interval, stderr and remote controls as the shared properties allow. Because the
 * constructor registers with SharedProperties, sharedPropertiesUpdate replays the recorded mode
 * whenever those properties change. The interval spinner and unit combo persist their values and
 * tell the frame to reschedule, and computeUpdateInterval turns them into milliseconds.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.SharedPropertiesUpdate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel that manages several toolbar buttons for the Malware configFrame.
 */

public final class ToolbarPanel extends ConfigPanel
    implements SwitchingPanel, SharedPropertiesUpdate
{
    public static final String version_string =
        "$Id: ToolbarPanel.java 184 2009-11-20 22:58:41Z rroe $";

    /** This is needed to smother compiler serialization warnings */
    private static final long serialVersionUID = 8534031567800797176L;

    /**
     * Persistence keys for the spinner value (a decimal integer string) and the unit's enum name;
     * updateFromProperties reads both back.
     */
    private static final String INTERVAL_VALUE = "refresh.interval.value";
    private static final String INTERVAL_UNIT = "refresh.interval.unit";

    /**
     * The starting spinner value; with minutes selected, this means a refresh every 2 minutes
     * until the properties say otherwise.
     */
    private static final int INTERVAL_INITIAL = 2;

    /**
     * Recorded so that sharedPropertiesUpdate can rebuild the same layout.
     */
    private enum Mode
    {
        pipe, batch, empty
    };

    /**
     * Logo resource path, taken from the shared properties with a built-in default and resolved
     * relative to ConfigFrame's class.
     */
    private static String logo_image_file =
        SharedProperties.GetProperty("GUI.BOTHUNTER_LOGO_IMAGE",
                                     "images/alien-50.gif");

    /**
     * Current mode of operation, initially empty
     */
    private Mode mode = Mode.empty;

    private final JButton runButton = new JButton("Run");
    /**
     * Field initializers run after the superclass constructor, so getConfigFrame() already returns
     * the frame passed to super when these actions are fetched.
     */
    private final JButton stopButton =
        new JButton(getConfigFrame().ActionLiveShutdown);
    private final JButton statusButton =
        new JButton(getConfigFrame().ActionLiveUpdateStatus);

    private final JLabel statusLabel = new JLabel("Refresh every:");
    /**
     * The spinner accepts 0 to 999 in steps of 1; 0 is the value turnOffUpdates sets.
     */
    private final JSpinner statusSpinner =
        new JSpinner(new SpinnerNumberModel(INTERVAL_INITIAL, 0, 999, 1));
    /**
     * Assigned in the constructor because its items depend on the log level at construction time.
     */
    private final JComboBox statusCombo;

    private final JButton stderrFetchButton =
        new JButton(getConfigFrame().ActionLiveFetchStderr);

    private final JButton remoteButton =
        new JButton(getConfigFrame().ActionLiveRemoteUpdate);

    /**
     * Create a toolbar panel. This panel contains buttons for starting and
     * stopping snort, refreshing status, and fetching stderr.
     * <p>
     * The run and status buttons are disabled initially. Changes to the
     * refresh interval are stored in the persistent properties.
     * 
     * @param configFrame
     *            top level controller to which this child panel is added
     */
    public ToolbarPanel(final ConfigFrame configFrame)
    {
        super(configFrame);

        // Both buttons start disabled; once setAction is called on runButton, the action's enabled
        // state governs that button.
        runButton.setEnabled(false);
        statusButton.setEnabled(false);

        statusSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                // Each value change is persisted and the frame is told to reschedule updates,
                // including changes made by turnOffUpdates and updateFromProperties.
                getPersistence().setProperty(INTERVAL_VALUE,
                                             statusSpinner.getValue()
                                                          .toString());
                getConfigFrame().changeUpdates();
            }
        });

        // Limit display sec units depending on debug status
        Vector<Units> allowed_units = new Vector<Units>();
        // Seconds are offered only when finest logging is on, so otherwise no second-based
        // interval can be chosen.
        for (Units unit : Units.values())
        {
            if (unit != Units.secs || DebugLogger.LogLevelFinest())
            {
                allowed_units.add(unit);
            }
        }
        statusCombo = new JComboBox(new DefaultComboBoxModel(allowed_units));
        statusCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            {
                // A combo selection change fires DESELECTED for the old item and SELECTED for the
                // new one. Handling only SELECTED means each change is persisted and rescheduled
                // once.
                if (event.getStateChange() == ItemEvent.SELECTED)
                {
                    getPersistence().setProperty(INTERVAL_UNIT,
                                                 event.getItem()
                                                      .toString());
                    getConfigFrame().changeUpdates();
                }
            }
        });

        // Draws a 1-pixel gray line above and below the toolbar, with 10 pixels of padding inside.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,
                                                                                     0,
                                                                                     1,
                                                                                     0,
                                                                                     Color.gray),
                                                     BorderFactory.createEmptyBorder(
                                                                                     10,
                                                                                     10,
                                                                                     10,
                                                                                     10)));

        setLayout(new GridBagLayout());

        final GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 5);

        c.gridx = 0;
        add(runButton, c);

        // Place company badge on the right
        c.anchor = GridBagConstraints.LINE_END;
        c.weightx = 1.0;
        // The badge sits in column 8 with all the spare width (weightx 1.0) and a LINE_END anchor,
        // which pushes it and the banner to the right end. Pipe mode can fill columns 1 to 7
        // (stop, status, label, spinner, combo, stderr, remote) without reaching it.
        c.gridx = 8;

        JButton visitMTC = new JButton(new AbstractAction("Visit MTC")
        {
            private static final long serialVersionUID = -2258486493318163401L;

            public void actionPerformed(ActionEvent event)
            {
                ConfigFrame.openURLinBrowser("http://mtc.example");
            }
        });

        visitMTC.setToolTipText("Open URL to Malware Threat Center (MTC) in web browser");
        add(visitMTC, c);

        // The banner goes in column 9 with a 10-pixel left gap and no extra width.
        c.insets = new Insets(0, 10, 0, 0);

        c.weightx = 0.0;
        c.gridx++;
        JLabel banner = new JLabel(
                                   "Example Labs",
                                   new ImageIcon(ConfigFrame.class.getResource(logo_image_file),
                                                 "BH icon"),
                                   SwingConstants.TRAILING);
        // Places the text before the icon.
        banner.setHorizontalTextPosition(SwingConstants.LEADING);
        
        // Larger banner font
        banner.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        banner.setForeground(Color.darkGray);

        add(banner, c);

        // Registered last, once every component exists, so a callback into sharedPropertiesUpdate
        // finds the complete toolbar.
        SharedProperties.AddUpdateNotifier(this);
    }

    /**
     * Setup pipe mode -- shows the live controls enabled by the shared
     * properties.
     * 
     * Changes the run button to the similarly named live run
     */
    public void switchPipeMode()
    {
        // Pipe mode wipes first, so calling it again, as sharedPropertiesUpdate does, never adds a
        // control twice.
        mode = Mode.pipe;

        wipe();

        runButton.setAction(getConfigFrame().ActionLiveRun);

        // New constraints start at column 1, and gridx grows only for controls that are actually
        // added, so hidden controls leave no empty columns.
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 5);
        c.gridx = 1;
        add(stopButton, c);

        if (SharedProperties.GetBooleanProperty("tb_status_refresh", true))
        {
            c.gridx += 1;
            add(statusButton, c);
            // The interval label, spinner and combo appear only when the status button does and
            // their own flag is also true.
            if (SharedProperties.GetBooleanProperty("tb_status_refresh_ival",
                                                    true))
            {
                c.gridx += 1;
                add(statusLabel, c);
                c.gridx += 1;
                add(statusSpinner, c);
                c.gridx += 1;
                add(statusCombo, c);
            }
        }
        if (SharedProperties.GetBooleanProperty("tb_snort_stderr", true))
        {
            c.gridx += 1;
            add(stderrFetchButton, c);
        }
        if (SharedProperties.GetBooleanProperty("tb_remote_update", true))
        {
            c.gridx += 1;
            add(remoteButton, c);
        }

        // Components change after the toolbar may already be on screen, so layout and painting are
        // redone.
        revalidate();
        repaint();
    }

    /**
     * Setup batch mode -- removes the live controls.
     * 
     * Changes the run button to the similarly named batch action
     */
    public void switchBatchMode()
    {
        mode = Mode.batch;

        // The run action is swapped even when there is nothing to remove; revalidate runs only if
        // wipe removed something.
        runButton.setAction(getConfigFrame().ActionBatchRun);

        if (wipe())
        {
            revalidate();
        }
    }

    /**
     *  Setup empty mode -- removes the live controls
     */
    public void switchEmptyMode()
    {
        mode = Mode.empty;

        if (wipe())
        {
            revalidate();
        }
    }

    /**
     * Remove all buttons except the original Run Button and the badge
     * 
     * @return whether extra components were present and removed.
     */
    private boolean wipe()
    {
        final Component[] components = getComponents();
        boolean ret_val = false;

        // The base layout holds exactly three components (the run button, the badge button and the
        // banner), so more than three means pipe-mode controls are present. Container.remove
        // ignores a component that is not a child, so all seven are removed whichever subset was
        // added.
        if (3 < components.length)
        {
            ret_val = true;

            remove(stopButton);
            remove(statusButton);
            remove(statusLabel);
            remove(statusSpinner);
            remove(statusCombo);
            remove(stderrFetchButton);
            remove(remoteButton);
        }

        return ret_val;
    }

    /**
     * This messaging is triggered by some other panel element when shared
     * properties are updated. It should resume the last mode of operation, with
     * visiblity of buttons changed according to the new properties
     */
    public void sharedPropertiesUpdate()
    {
        // Replays the recorded mode so the toolbar follows the new shared properties; in pipe
        // mode, the optional controls are rebuilt from the new flags.
        if (mode == Mode.pipe)
        {
            switchPipeMode();
        }
        else if (mode == Mode.batch)
        {
            switchBatchMode();
        }
        else
        {
            switchEmptyMode();
        }
    }

    /**
     * Compute update interval from the spinner value and the selected unit
     * 
     * @return milliseconds per update cycle
     */
    public long computeUpdateInterval()
    {
        // If the spinner's model is not a number model, the count stays at 0.
        long interval = 0;

        final SpinnerModel numberModel = statusSpinner.getModel();

        if (numberModel instanceof SpinnerNumberModel)
        {
            interval =
                ((SpinnerNumberModel) numberModel).getNumber().longValue();
        }

        final Units units = (Units) statusCombo.getSelectedItem();

        // Example: a spinner value of 2 with mins gives 2 × 60,000 = 120,000 ms, and 0 gives 0
        // whatever the unit. A long is needed for the largest case, 999 days = 86,313,600,000 ms,
        // which is beyond the int range.
        interval *= units.multiplier;

        return interval;
    }

    /**
     * Turn off updates by setting the interval spinner to zero
     */
    public void turnOffUpdates()
    {
        // If the value was not already 0, the spinner's change listener fires, so the 0 is
        // persisted and the frame rescheduled.
        statusSpinner.setValue(0);
    }

    /**
     * Retrieve preferences from a properties file.
     */
    public void updateFromProperties(final Properties p)
    {
        // A non-numeric stored value makes parseInt throw a NumberFormatException out of this
        // method.
        final String lastValue = p.getProperty(INTERVAL_VALUE, null);

        if (lastValue != null)
        {
            statusSpinner.setValue(Integer.parseInt(lastValue));
        }

        final String lastUnit = p.getProperty(INTERVAL_UNIT, null);

        if (lastUnit != null)
        {
            // The stored text is the enum name written by the combo listener, so valueOf maps it
            // back; when no unit is stored, minutes are selected.
            statusCombo.setSelectedItem(Units.valueOf(lastUnit));
        }
        else
        {
            statusCombo.setSelectedItem(Units.mins);
        }
    }

    /**
     * Each multiplier converts one unit to milliseconds: 1,000, 60,000, 3,600,000 and 86,400,000.
     */
    enum Units
    {
        secs(1000),
        mins(1000 * 60),
        hours(1000 * 60 * 60),
        days(1000 * 60 * 60 * 24);

        public final long multiplier;

        private Units(long multiplier)
        {
            this.multiplier = multiplier;
        }
    }
}
