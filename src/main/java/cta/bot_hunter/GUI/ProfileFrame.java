package cta.bot_hunter.GUI;

import cta.bot_hunter.GUI.mwa.MWAFrame;
import cta.bot_hunter.GUI.panels.ProfileViewer;
import cta.bot_hunter.GUI.parser.BotProfile;
import cta.bot_hunter.GUI.parser.OutputKeys;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A window showing the text of one bot profile; a child of the
 * configuration window it was opened from, so it is listed under that
 * window in the Window menu and closes with it.
 */
public final class ProfileFrame extends MWAFrame {

    public static final String version_string =
        "$Id: ProfileFrame.java $";

    private static final long serialVersionUID = 1L;

    /** The profile shown. */
    private final BotProfile profile;

    /**
     * Create (but do not show) a window for one profile.
     *
     * @param configFrame configuration window the profile belongs to
     * @param profile the profile to show
     * @param prefix start of the window title, naming the tab the profile
     *            comes from (e.g. "input.txt - "), or empty
     */
    public ProfileFrame(final ConfigFrame configFrame,
                        final BotProfile profile,
                        final String prefix)
    {
        super(prefix + Title(profile), configFrame);
        this.profile = profile;

        // The profile text, as the viewer below the table shows it.
        final JTextArea textArea = new JTextArea(profile.get_body());
        textArea.setEditable(false);
        textArea.setFont(ProfileViewer.profileFont);
        textArea.setCaretPosition(0);

        getContentPane().add(
            new JScrollPane(textArea,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        setSize(getDefaultSize());
        setLocationRelativeTo(configFrame);

        // A closed profile window is not shown again (a new one is made), so
        // let go of it.
        addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent event) {
                    dispose();
                }
            });
    }

    /**
     * @return the profile shown by this window
     */
    public BotProfile getProfile() {
        return profile;
    }

    /**
     * Title naming the profile by its position and infected target.
     */
    private static String Title(final BotProfile profile) {
        String title = "Profile";
        final int index = profile.getInt(OutputKeys.index);
        if (index >= 0)
            title = title + " " + index;
        final String target =
            profile.get(OutputKeys.infected_target).toString();
        if (target != null && target.length() > 0)
            title = title + ": " + target;
        return title;
    }

    @Override
    public int getDefaultWidth() {
        return GetDefaultWidth(500, 700);
    }

    @Override
    public int getDefaultHeight() {
        return GetDefaultHeight(400, 500);
    }
}
