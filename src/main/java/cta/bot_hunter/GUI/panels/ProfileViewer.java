/*
 * Shows the loaded bot profiles in a table above a read-only text pane. The text pane is filled
 * from whichever row is selected, and a double click opens a separate frame for each profile.
 * Profiles arrive through readProfiles, which starts a BHOutput worker that fills the shared
 * ProfileTableModel while a one-second Swing timer copies the worker's progress into a
 * ProgressMonitor. Any change in that model passes its row count to a ProfileCountListener. The
 * split divider position is written to the panel's persistence whenever the divider moves and is
 * restored in updateFromProperties, while openProfiles keeps at most one ProfileFrame per profile
 * until that frame closes.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.ProfileFrame;
import cta.bot_hunter.GUI.SharedProperties;
import cta.bot_hunter.GUI.interaction.SwingWorker;
import cta.bot_hunter.GUI.parser.BHOutput;
import cta.bot_hunter.GUI.parser.BotProfile;
import cta.bot_hunter.GUI.parser.ReadLineWrapper;
import cta.bot_hunter.GUI.tables.ProfileTable;
import cta.bot_hunter.GUI.tables.ProfileTableModel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A window pane to display raw profile text, and profile information available
 * from snort output.
 * 
 */
public final class ProfileViewer extends ConfigPanel
{
    public static final String version_string =
        "$Id: ProfileViewer.java 166 2008-10-07 20:13:48Z jdoe $";

    private static final long serialVersionUID = 3019432821214865417L;

    /**
     * Persistence key under which the divider's pixel position is stored as a decimal string; the
     * divider listener writes it and updateFromProperties reads it back.
     */
    private static final String DIVIDER_LOC = "profile.divider.location";
    /**
     * Proportional fallback position: 0.65 gives the table pane 65% of the split height. It is
     * used when no position is stored or when the divider reports a negative location.
     */
    private static final double DefaultDividerLoc = 0.65;

    // Font is maintained in a single location, for uniformity:
    public static final Font profileFont = new Font("Monospaced", Font.PLAIN,
                                                    UIManager.getFont("Table.font")
                                                             .getSize());

    /**
     * A single model shared by the table, the selection listener, the double-click handler and the
     * BHOutput worker started in readProfiles; it is also handed to the panel's persistence.
     */
    private final ProfileTableModel profiles = new ProfileTableModel();

    private final JSplitPane splitPane;

    /**
     * Open detail frames keyed by profile. An entry is added when a double click creates a frame
     * and removed when that frame's window is closing, so a later double click can open the
     * profile afresh.
     */
    private final Map<BotProfile, ProfileFrame> openProfiles;

    /**
     * Create a profile viewer.
     * 
     * Creates a table containing the ProfileTableModel embedded in this object.
     * Additionally, creates a descriptive text panel intended to be filled
     * with the content of a currently selected profile.
     * 
     * The double click on a table listener entry is designed to open a separate
     * ProfileFrame containing a view of the profile requested. Protection is
     * added to avoid opening a second (or more) for a given profile, rather new
     * clicks bring the already open frame to the front.
     * 
     * @param configFrame
     *            top level controller to which this child panel is added
     * @param profileCountListener
     *            watches for changes in profile count to (sometimes) cause
     *            update to occur
     * @param prefixProfileFrame
     *            filename in file system relative root of profiles for
     *            ProfileFrame's target directory of editable profiles
     * @param prefixPropertyName
     *            prefix of each property name to be used for this object's
     *            allocated parameters
     */
    public ProfileViewer(final ConfigFrame configFrame,
                         final ProfileCountListener profileCountListener,
                         final String prefixProfileFrame,
                         final String prefixPropertyName)
    {
        super(configFrame);

        getPersistence().addPersistent(profiles);
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        openProfiles = new HashMap<BotProfile, ProfileFrame>();

        setOpaque(false);
        setLayout(new BorderLayout());

        // Create a pane with column descriptors at the top:
        final ProfileTable table =
            new ProfileTable(profiles, prefixPropertyName + ".col.widths");
        getPersistence().addPersistent(table);

        final JScrollPane tableScrollPane =
            new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Create a pane to hold text description when a profile is selected:
        final JTextArea textArea = new JTextArea();
        // Setup text area for reading only
        textArea.setEditable(false);
        // Uses the shared monospaced profileFont so every character of the profile text takes the
        // same width.
        textArea.setFont(profileFont);

        final JScrollPane textScrollPane =
            new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Put them into separate panes on the top and bottom, respectively:
        splitPane.setTopComponent(tableScrollPane);
        splitPane.setBottomComponent(textScrollPane);
        // A resize weight of 1.0 gives all gained or lost height to the table pane when the split
        // pane is resized, so the text pane keeps its size.
        splitPane.setResizeWeight(1.0);

        add(splitPane, BorderLayout.CENTER);

        ((BasicSplitPaneUI) splitPane.getUI()).getDivider()
                                              .addComponentListener(new ComponentAdapter()
                                              {
                                                  @Override
                                                  public void componentMoved(ComponentEvent ce)
                                                  {
                                                      // Fires whenever the divider component moves,
                                                      // including during layout before the split pane has
                                                      // a real position. A negative location means no
                                                      // position is set yet, so the proportional default
                                                      // is applied and the location is read again.
                                                      int location =
                                                          splitPane.getDividerLocation();
                                                      if (location < 0)
                                                      {
                                                          splitPane.setDividerLocation(DefaultDividerLoc);
                                                          location =
                                                              splitPane.getDividerLocation();
                                                      }

                                                      // The second check skips the write if the re-read
                                                      // location is still negative, so only a real pixel
                                                      // position is ever persisted.
                                                      if (location >= 0)
                                                      {
                                                          getPersistence().setProperty(DIVIDER_LOC,
                                                                                       "" +
                                                                                           location);
                                                      }
                                                  }
                                              });

        // Activate a profile selection viewer on a single/clean selection from
        // the table
        table.getSelectionModel()
             .addListSelectionListener(new ListSelectionListener()
             {
                 public void valueChanged(ListSelectionEvent event)
                 {
                     // Intermediate events fire while the user is still dragging a selection; only
                     // the final event updates the text.
                     if (event.getValueIsAdjusting())
                     {
                         return;
                     }

                     final Document d = textArea.getDocument();
                     try
                     {
                         // The text is cleared first so that an emptied selection leaves the pane
                         // blank.
                         d.remove(0, d.getLength());
                     }
                     catch (final BadLocationException e)
                     {
                         ErrorMsg.exception(textArea, e);
                     }

                     final ListSelectionModel lsm = (ListSelectionModel) event.getSource();
                     if (!lsm.isSelectionEmpty())
                     {
                         // When several rows are selected, the one with the lowest index is shown.
                         final int row = lsm.getMinSelectionIndex();

                         final BotProfile p = profiles.getProfile(row);

                         textArea.setText(p.get_body());
                         // setText leaves the caret after the inserted text, so moving it back to
                         // 0 scrolls the pane to the start of the new profile.
                         textArea.setCaretPosition(0);
                         // The model records the selected row as its last selection.
                         profiles.setLastSelection(row);
                     }
                 }
             });

        // open detail frame (protect against multiple exposures for same
        // profile)
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                super.mouseClicked(event);
                // Any click count above one, such as a double or triple click, is treated as an
                // open request, and the row is taken from the click point.
                if (event.getClickCount() > 1)
                {
                    final int row = table.rowAtPoint(event.getPoint());
                    final BotProfile profile = profiles.getProfile(row);

                    // The HashMap lookup uses BotProfile's equals and hashCode, so rows holding
                    // equal profiles share one frame.
                    if (!openProfiles.containsKey(profile))
                    {
                        // must create this earlier to permit WindowAdaptor's
                        // listener
                        // to access this for later removal
                        final ProfileFrame pFrame =
                            new ProfileFrame(getConfigFrame(),
                                             profile, prefixProfileFrame);
                        pFrame.setVisible(true);
                        pFrame.addWindowListener(new WindowAdapter()
                        {
                            @Override
                            public void windowClosing(WindowEvent event)
                            {
                                // Removing the entry on close lets the next double click build a
                                // new frame instead of raising a closed one.
                                openProfiles.remove(pFrame.getProfile());
                            }
                        });
                        openProfiles.put(profile, pFrame);
                    }

                    // Runs for both new and existing frames, so a repeated double click on an open
                    // profile only brings its frame forward.
                    openProfiles.get(profile).toFront();
                }
            }
        });

        profiles.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent event)
            {
                // Every model change reports the current row count, even a change that leaves the
                // count the same, and names this viewer as the source.
                final int size = profiles.getRowCount();

                profileCountListener.updateCount(ProfileViewer.this, size);
            }
        });
    }

    /**
     * Read and extract relevant data from the output
     * 
     * @param readLineWrapper
     *            rendezvous point for data source stream
     * @param min
     *            starting progress value, in same units as max
     * @param max
     *            progress target in same units as file size (used to sense
     *            progress)
     * @param prefixProfileDir
     *            prefix for table entries, to assist in controlling location of
     *            detail profiles
     * @return the swing worker reading the profiles
     */
    public SwingWorker
        readProfiles(final ReadLineWrapper readLineWrapper, final long min,
                     final long max, final String prefixProfileDir)
    {
        // Progress values are divided by PROGRESS_RESOLUTION so that long sizes fit the monitor's
        // int range; for example, min 0 and max 5,000,000 give a range of 0 to 5000.
        final ProgressMonitor progressMonitor =
            new ProgressMonitor(this, null, "", (int) (min / BHOutput.PROGRESS_RESOLUTION),
                                (int) (max / BHOutput.PROGRESS_RESOLUTION));
        progressMonitor.setProgress((int) (min / BHOutput.PROGRESS_RESOLUTION));

        final BHOutput worker =
            new BHOutput(getConfigFrame(), readLineWrapper, profiles,
                                     prefixProfileDir);
        // The timer fires every 1000 ms and its listener polls the worker. The Timer is kept in a
        // field so the listener can stop it once the worker reports done.
        timer = new Timer(1000, new TimerListener(progressMonitor, worker));
        worker.start();
        timer.start();

        // Returned while still running, so the caller can track the worker as the table fills.
        return worker;
    }

    /**
     * Written by readProfiles and read by TimerListener.actionPerformed, which stops this timer
     * when its worker is done.
     */
    private Timer timer; // must be accessible in private listener

    /**
     * Update the display panel to reflect new preferences
     */
    public void updateFromProperties(final Properties p)
    {
        // The stored value is the pixel count written by the divider listener; when it is missing,
        // the 0.65 proportion is used instead.
        final String location = p.getProperty(DIVIDER_LOC, null);

        if (location != null)
        {
            splitPane.setDividerLocation(Integer.parseInt(location));
        }
        else
        {
            splitPane.setDividerLocation(DefaultDividerLoc);
        }
    }

    /**
     * Clear all lines from the current table.
     */
    public void clear()
    {
        // Only the table model is cleared; open detail frames stay open and remain in
        // openProfiles.
        profiles.clear();
    }

    /**
     * Takes the table model off the shared properties notify list, once the viewer's tab is gone.
     */
    public void dispose()
    {
        SharedProperties.DeleteUpdateNotifier(profiles);
    }

    /**
     * Timer listener updating the progress monitor from the worker, and
     * stopping the timer once the worker is done.
     */
    class TimerListener implements ActionListener
    {
        final ProgressMonitor progressMonitor;
        final BHOutput worker;

        /**
         * Create (listener) timer based on a BH's output stream and a progress
         * monitor
         * 
         * @param progressMonitor
         *            graphical progress monitor class
         * @param worker
         *            worker parsing the output stream
         */
        TimerListener(final ProgressMonitor progressMonitor,
                             final BHOutput worker)
        {
            this.progressMonitor = progressMonitor;
            this.worker = worker;
        }

        /**
         * Runs on the event thread once per second. When the worker is done, the monitor is closed
         * and the timer stopped, which ends the polling; otherwise the monitor gets the worker's
         * current progress and, when it is non-null, its latest message as the note.
         */
        public void actionPerformed(ActionEvent event)
        {
            if (worker.isDone())
            {
                progressMonitor.close();
                ((Timer) event.getSource()).stop();
            }
            else
            {
                progressMonitor.setProgress(worker.getCurrent());
                final String s = worker.getMessage();
                if (s != null)
                {
                    progressMonitor.setNote(s);
                }
            }
        }
    }
}
