package cta.bot_hunter.GUI;

import cta.bot_hunter.GUI.parser.AddressDisplay;
import cta.bot_hunter.GUI.parser.OutputKeys;
import cta.bot_hunter.GUI.tables.BooleanCellEditor;
import cta.bot_hunter.GUI.tables.ColorEditor;
import cta.bot_hunter.GUI.tables.ColorRenderer;
import cta.bot_hunter.GUI.tables.ListAttribEditor;
import cta.bot_hunter.GUI.tables.ListEditor;
import cta.bot_hunter.GUI.tables.OutputSortOpts;
import cta.bot_hunter.GUI.tables.SelectionCellEditor;
import cta.bot_hunter.GUI.tables.TableCellLook;

import java.awt.Color;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

//
// The user preferences, as shown and edited in the preferences dialog.
//

/**
 * One constant per user preference. The name of a constant is the key under
 * which its value is kept in {@link SharedProperties}; a key without a value
 * there falls back to {@link #getDefault()}. Each preference belongs to one
 * {@link PrefsCats} category (one tab of the preferences dialog) and may bring
 * its own cell editor and renderer for the preferences table.
 */
public enum PrefsCode {

    // ---------------- Profile ----------------

    /** Read by ProfileTableModel; names of OutputKeys, in column order. */
    prof_columns (PrefsCats.Profile, Editing.columns,
        "index,score,infected_target,infector,egg_source,c_and_c,peer_coord,resource,"
        + "report_start,report_end,gen_time",
        "Columns shown in the bot profile tables, in display order"),

    /**
     * Read by ProfileTableModel; "key:direction" entries, the direction an
     * OutputSortOpts name. Ties left by all of them fall back to the position.
     */
    prof_sorting (PrefsCats.Profile, Editing.sorting,
        "score:down",
        "Sort keys of the bot profile tables, in order of priority, each sorted up or down"),

    /** Read by OutputKeys; a SimpleDateFormat pattern. */
    prof_timefmt (PrefsCats.Profile, Editing.text,
        "MM/dd/yyyy HH:mm:ss",
        "Format of the times shown in the bot profile tables (a Java SimpleDateFormat pattern)"),

    /** Read by AddressDisplay; the name of an AddressDisplay constant. */
    prof_addrfmt (PrefsCats.Profile, Editing.address_format,
        AddressDisplay.address.name(),
        "How addresses are shown in the bot profile tables: the address, its host name,"
        + " or both (names need reverse lookup enabled)"),

    /** Read by AddressDisplay; a missing value counts as enabled. */
    prof_enabrev (PrefsCats.Profile, Editing.bool,
        "true",
        "Look up the host names of addresses (reverse DNS) for display and tool tips"),

    // ---------------- Toolbar ----------------

    /** Read by ToolbarPanel in live mode. */
    tb_status_refresh (PrefsCats.Toolbar, Editing.bool,
        "true",
        "Show the Refresh Status button in the toolbar of a live configuration"),

    /** Read by ToolbarPanel; only shown together with the Refresh Status button. */
    tb_status_refresh_ival (PrefsCats.Toolbar, Editing.bool,
        "true",
        "Show the \"Refresh every:\" interval controls beside the Refresh Status button"),

    /** Read by ToolbarPanel in live mode. */
    tb_snort_stderr (PrefsCats.Toolbar, Editing.bool,
        "true",
        "Show the button that fetches the stderr of the engine's input command"),

    /** Read by ToolbarPanel in live mode. */
    tb_remote_update (PrefsCats.Toolbar, Editing.bool,
        "true",
        "Show the remote update button in the toolbar"),

    // ---------------- Visual ----------------

    /** Read by StatusTable (the key is spelt as the code reads it). */
    wrap_satatus_lines (PrefsCats.Visual, Editing.bool,
        "false",
        "Wrap long lines in the Status table"),

    /** Read by TableCellLook as "look_member"; colours are decimal RGB integers. */
    normal_fg (PrefsCats.Visual, Editing.color,
        RGB(TableCellLook.normal.fg_default),
        "Text colour of normal values in the Status table"),

    normal_bg (PrefsCats.Visual, Editing.color,
        RGB(TableCellLook.normal.bg_default),
        "Background colour of normal values in the Status table"),

    warning_fg (PrefsCats.Visual, Editing.color,
        RGB(TableCellLook.warning.fg_default),
        "Text colour of values in the Status table that call for attention"),

    warning_bg (PrefsCats.Visual, Editing.color,
        RGB(TableCellLook.warning.bg_default),
        "Background colour of values in the Status table that call for attention"),

    error_fg (PrefsCats.Visual, Editing.color,
        RGB(TableCellLook.error.fg_default),
        "Text colour of values in the Status table that show an error"),

    error_bg (PrefsCats.Visual, Editing.color,
        RGB(TableCellLook.error.bg_default),
        "Background colour of values in the Status table that show an error"),

    /** Read by BlinkTimer; its own default colour. */
    blink_color (PrefsCats.Visual, Editing.color,
        RGB(new Color(255, 255, 170)),
        "Colour that blinking components (the drawer button, alerts) alternate with"),

    /** Read by BlinkTimer, in milliseconds. */
    blink_rate (PrefsCats.Visual, Editing.text,
        "500",
        "Time between two blinks, in milliseconds"),

    // ---------------- Misc ----------------

    /** Read by DrawerWindow; a SimpleDateFormat pattern, Message's own format by default. */
    repmsg_date_fmt (PrefsCats.Misc, Editing.text,
        "yyyy/MM/dd HH:mm:ss z",
        "Format of the dates of the repository messages in the drawer"
        + " (a Java SimpleDateFormat pattern)"),

    /** Read by AlertPanel, in milliseconds. */
    message_display (PrefsCats.Misc, Editing.text,
        "5000",
        "How long an alert line message stays on display, in milliseconds"),

    /** Read by MemoryMonitor. */
    memory_monitor_percent (PrefsCats.Misc, Editing.text,
        "10.0",
        "Low memory warning when free memory falls below this percentage of the maximum memory"
        + " (used when above 0 and below 100, and larger than memory_monitor_limit)"),

    /** Read by MemoryMonitor, in bytes. */
    memory_monitor_limit (PrefsCats.Misc, Editing.text,
        "8192",
        "Low memory warning when free memory falls below this many bytes"),

    /** Read by MemoryMonitor, in milliseconds; at least 100. */
    memory_monitor_poll (PrefsCats.Misc, Editing.text,
        "30000",
        "How often free memory is checked, in milliseconds");

    public static final String version_string =
        "$Id: PrefsCode.java $";

    /** Category, that is the tab of the preferences dialog. */
    private final PrefsCats category;

    /** How the value is edited and rendered. */
    private final Editing editing;

    /** Default value, in the form the reading code parses. */
    private final String default_value;

    /** Text shown in the preferences table. */
    private final String description;

    /** Made on first use, on the event thread. */
    private TableCellEditor cell_editor = null;
    private TableCellRenderer cell_renderer = null;
    private boolean editor_made = false;
    private boolean renderer_made = false;

    PrefsCode (PrefsCats category, Editing editing, String default_value, String description) {
        this.category = category;
        this.editing = editing;
        this.default_value = default_value;
        this.description = description;
    }

    /** @return the category (preferences tab) of this preference */
    public PrefsCats getCategory () {
        return category;
    }

    /** @return the description shown in the preferences table */
    public String getDescription () {
        return description;
    }

    /** @return the default value, never null */
    public String getDefault () {
        return default_value;
    }

    /** @return the value in force, from SharedProperties */
    public String getCurrent () {
        return SharedProperties.GetProperty (name ());
    }

    /**
     * Keep a new value in SharedProperties. Users see it once
     * SharedProperties.UpdateNotify() has been called.
     *
     * @param value new value, not null
     */
    public void setCurrent (String value) {
        SharedProperties.getInstance ().setProperty (name (), value);
    }

    public boolean hasCellEditor () {
        return getCellEditor () != null;
    }

    /** @return the editor of this preference's value, or null for plain text editing */
    public synchronized TableCellEditor getCellEditor () {
        if (!editor_made) {
            cell_editor = editing.editor ();
            editor_made = true;
        }
        return cell_editor;
    }

    public boolean hasCellRenderer () {
        return getCellRenderer () != null;
    }

    /** @return the renderer of this preference's value, or null for plain text */
    public synchronized TableCellRenderer getCellRenderer () {
        if (!renderer_made) {
            cell_renderer = editing.renderer ();
            renderer_made = true;
        }
        return cell_renderer;
    }

    /** @return a colour as the decimal RGB integer that ColorEditor writes */
    private static String RGB (Color color) {
        return Integer.toString (color.getRGB ());
    }

    /**
     * The kinds of value, each with its editor and renderer. Editors are made
     * only when asked for, so no Swing component is built when the class loads.
     */
    private enum Editing {
        /** Free text, edited by the table's own text editor. */
        text,

        /** "true" or "false". */
        bool {
            TableCellEditor editor () {
                return new BooleanCellEditor ();
            }
        },

        /** A decimal RGB integer, picked from a colour chooser. */
        color {
            TableCellEditor editor () {
                return new ColorEditor ();
            }
            TableCellRenderer renderer () {
                return new ColorRenderer ();
            }
        },

        /** One of the AddressDisplay names. */
        address_format {
            TableCellEditor editor () {
                return new SelectionCellEditor (AddressDisplay.values ());
            }
        },

        /** An ordered list of OutputKeys names. */
        columns {
            TableCellEditor editor () {
                String[] keys = OutputKeys.KeyList ();
                return new ListEditor ("Columns", keys, keys.length, "Profile Columns");
            }
        },

        /** An ordered list of OutputKeys names, each with an OutputSortOpts direction. */
        sorting {
            TableCellEditor editor () {
                return new ListAttribEditor ("Sort Keys", OutputKeys.KeyList (),
                                             "Direction", OutputSortOpts.values (),
                                             "Profile Sorting");
            }
        };

        TableCellEditor editor () {
            return null;
        }

        TableCellRenderer renderer () {
            return null;
        }
    }
}
