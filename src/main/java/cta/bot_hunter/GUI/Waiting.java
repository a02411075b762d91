package cta.bot_hunter.GUI;

import java.awt.Container;
import java.awt.Cursor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Set (or clear) a waiting indicator.
 */
public final class Waiting {

    /** Source file version, compatible with RCS/CVS $Id$. */
    public static final String version_string =
        "$Id: Waiting.java 142 2008-08-14 05:09:31Z devuser $";

    /**
     * Set the waiting indicator within a container.
     * 
     * @param container
     *                Frame or window being "waited in"
     */
    public static void start(final Container container) {
        // On the event thread the cursor is set directly, because invokeAndWait would throw an
        // Error there.
        if (SwingUtilities.isEventDispatchThread())
            container.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        else {
            try {
                // Change the cursor on the event dispatch thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        container.setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                });
            } catch (InterruptedException e) {
                // who cares
            } catch (InvocationTargetException e) {
                // An interrupt is ignored and the cursor may stay unchanged. A failure inside the
                // runnable is reported.
                ErrorMsg.exception(container, e);
            }
        }
    }

    /**
     * End waiting in a container.
     * 
     * @param container
     *                Frame or window being "waited in"
     */
    public static void stop(final Container container) {
        // Same threading rule as start: invokeAndWait is only used off the event thread.
        if (SwingUtilities.isEventDispatchThread())
            container.setCursor(Cursor.getDefaultCursor());
        else {
            try {
                // Change the cursor on the event dispatch thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        container.setCursor(Cursor.getDefaultCursor());
                    }
                });
            } catch (InterruptedException e) {
                // who cares
            } catch (InvocationTargetException e) {
                ErrorMsg.exception(container, e);
            }
        }
    }
}
