/*
 * Shows parsed status rows in a table and turns changes in the reported profile count into
 * notices. Status text comes in through updateStatus (lines already in memory) or readStatus (a
 * file, after the table is cleared), and both hand the parsing to BHStatus, which fills the
 * StatusTableModel. After each change, a model listener reads the text_profiles entry and tells
 * the registered ProfileCountListeners when it differs from the last value, which is kept in
 * lastProfiles. updateCount compares a viewer's row count against that same value and asks the
 * config frame for an immediate update when the two disagree.
 */
package cta.bot_hunter.GUI.panels;

import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.DebugLogger;
import cta.bot_hunter.GUI.ErrorMsg;
import cta.bot_hunter.GUI.parser.BHStatus;
import cta.bot_hunter.GUI.parser.StatusCode;
import cta.bot_hunter.GUI.tables.StatusTable;
import cta.bot_hunter.GUI.tables.StatusTableModel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Display the status output.
 * <p>
 * Monitors the table for changes in count of profiles detected to let watchers
 * know snort scans are actually happening.
 * 
 */
public final class StatusPanel extends ConfigPanel implements ProfileCountListener
{
    public static final String version_string =
        "$Id: StatusPanel.java 178 2009-03-19 22:20:53Z jdoe $";

    private static final long serialVersionUID = -4153577428644917947L;

    private final StatusTableModel status = new StatusTableModel();
    private final StatusTable table = new StatusTable(status, "status.col.widths");
    /**
     * Being a HashSet, this set holds a listener only once however often it is registered, and the
     * order in which notices are sent is not fixed.
     */
    private final Set<ProfileCountListener> listeners =
        new HashSet<ProfileCountListener>();
    /**
     * The last profile count decoded from the status table, starting at 0. The table listener
     * writes it and updateCount compares against it.
     */
    private int lastProfiles = 0;

    /**
     * Public constructor.
     * 
     * @param configFrame
     *            top level controller to which this child panel is added
     */
    public StatusPanel(final ConfigFrame configFrame)
    {
        super(configFrame);

        setLayout(new BorderLayout());
        getPersistence().addPersistent(table);

        final JScrollPane scrollPane =
            new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The viewport's minimum size follows the table's minimum size.
        scrollPane.getViewport()
                  .setMinimumSize(table.getMinimumSize());
        add(scrollPane, BorderLayout.CENTER);

        // Looks for text_profiles changes, and reports to interested parties:
        status.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent event)
            {
                // A missing, blank or undecodable text_profiles value counts as 0 profiles.
                int numberProfiles = 0;
                final String value = status.getData(StatusCode.text_profiles);

                if (null != value && !value.trim().equals(""))
                {
                    try
                    {
                        numberProfiles = Integer.parseInt(value);
                    }
                    catch (final Throwable t)
                    {
                        // Decode failures are only logged; the count stays 0, which still sends a
                        // notice if the previous count was not 0.
                        DebugLogger.Warning("text_profiles decode error", t);
                    }
                }

                // Notices go out only on a change. For example, with a last count of 0 and a new
                // value of "12", listeners are told 12; a later table change that still reads "12"
                // sends nothing.
                if (numberProfiles != lastProfiles)
                {
                    DebugLogger.Fine("Count changed: status sending to mode " +
                                         numberProfiles);
                    
                    // Send notice to anybody who cares
                    for (ProfileCountListener listener : listeners)
                    {
                        // No viewer is passed as the source, because the count comes from the
                        // status table.
                        listener.updateCount(null, numberProfiles);
                    }
                }
                lastProfiles = numberProfiles;
            }
        });
    }

    /**
     * Clear all lines from the current table.
     */
    public void clear()
    {
        status.clearAllRows();
    }

    /**
     * Use a string array to obtain status rows for our table.
     * @param content  a string array with one line for each 
     * element
     * @param delim delimiter splitting columns
     * @return true if a status update did occur
     */
    public boolean updateStatus(final String[] content, final String delim)
    {
        try
        {
            // Unlike readStatus, this does not clear the table before parsing.
            return BHStatus.parseContent(content, delim, status);
        }
        catch (final Exception e)
        {
            // Any parse failure is shown to the user against the config frame and reported as no
            // update.
            ErrorMsg.exception(getConfigFrame(), e);
            return false;
        }
    }
    
    /**
     * Update the table contents of the status pane from the specificed File.
     * Clear the old table first.
     * 
     * @param file
     *            handle on file containing data desired in table
     * @param delim delimiter splitting columns
     * @return true if a status update did occur
     */
    public boolean readStatus(final File file, final String delim)
    {
        clear();

        try
        {
            // getCanonicalPath can throw an IOException, which lands in the same handler; the
            // table is then left cleared and false is returned.
            DebugLogger.Finest("Reading status from file " + file.getCanonicalPath());
            return BHStatus.parseFile(file, delim, status);
        }
        catch (final Exception e)
        {
            ErrorMsg.exception(getConfigFrame(), e);
            return false;
        }
    }

    /**
     * Register interest in receiving profile count notices
     * 
     * @param listener unique valid object to receive notices 
     */
    protected void addProfileCountListener(final ProfileCountListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Remove interest in receiving profile count notices
     * 
     * @param listener unique valid object to stop receiving notices
     */
    protected void removeProfileCountListener(final ProfileCountListener listener)
    {
        listeners.remove(listener);
    }
    
    /**
     * Requests an immediate update when the reported count differs from the
     * last profile count seen in the status table.
     * 
     * @param profileViewer the viewer reporting the count
     * @param count the reported profile count
     */
    public void updateCount(final ProfileViewer profileViewer, final int count)
    {
        // Example: if the viewer reports 10 rows while the status table last said 12, an immediate
        // update is requested; if both read 12, nothing happens. The profileViewer argument is not
        // used.
        if(count != lastProfiles)
        {
           DebugLogger.Fine("Counts differ: Scheduling to send status signal again");
           getConfigFrame().immediateUpdate(); 
        }
        
    }

    /** 
     * Update the display panel to reflect new preferences -- unsupported
     * at the time, so does nothing as of now 
     */
    public void updateFromProperties(final Properties p)
    {
    }
    
    
}
