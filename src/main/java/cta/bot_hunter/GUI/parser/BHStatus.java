package cta.bot_hunter.GUI.parser;

import cta.bot_hunter.GUI.tables.StatusTableModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Parser for status output files. Note that the headings are known, as opposed
 * to the data output file.
 */
public class BHStatus {

    public static final String version_string = "$Id: BHStatus.java 178 2009-03-19 22:20:53Z devuser $";

    /**
     * Pulls first two lines of status file and fills in appropriate model row
     * values.
     *
     * @param file
     * @param delimiter string pattern used to split row string
     * @param model
     * @return true on success (first two lines of file exist and match)
     * @throws IOException
     */
    public static boolean parseFile(File file, String delimiter,
            StatusTableModel model) throws IOException {
        // The reader is closed in finally, also on the early returns, before any parsing.
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line1;
        String line2;
        try {
            line1 = br.readLine();
            if (line1 == null) {
                return false;
            }
            line2 = br.readLine();
            if (line2 == null) {
                return false;
            }
        } finally {
            br.close();
        }
        return parseContent(line1, line2, delimiter, model);
    }

    public static boolean parseContent(String lines[], String delimiter, StatusTableModel model) {
        // Any missing line returns false without touching the model.
        if (lines == null) {
            return false;
        }
        if (lines.length < 2) {
            return false;
        }
        if (lines[0] == null) {
            return false;
        }
        if (lines[1] == null) {
            return false;
        }
        return parseContent(lines[0], lines[1], delimiter, model);
    }

    public static boolean parseContent(final String line1, final String line2,
            final String delimiter, final StatusTableModel model) {
        // pull field code names from 1st line
        final String[] headers = line1.split(delimiter);
        // Limited to the header count so extra delimiters stay in the last value: 3 headers and
        // "a,b,c,d" give "c,d". Fewer values than headers returns false. The delimiter is a
        // regular expression.
        final String[] values = line2.split(delimiter, headers.length);
        if (headers.length != values.length) {
            return false;
        }
        // The model changes only on the event thread; otherwise true is returned before the update
        // has run.
        if (SwingUtilities.isEventDispatchThread()) {
            updateModel(model, headers, values);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateModel(model, headers, values);
                }
            });
        }
        return true;
    }

    private static void updateModel(StatusTableModel model, String[] headers, String[] values) {
        try {
            model.updateStart();
            for (int i = 0; i < headers.length; i++) {
                // An unknown header name throws; rows already updated remain, and finally still
                // calls updateComplete.
                StatusCode code = StatusCode.valueOf(headers[i]);
                model.updateRow(code, values[i]);
            }
        } finally {
            model.updateComplete();
        }
    }
}
