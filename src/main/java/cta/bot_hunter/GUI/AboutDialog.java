/*
 * Builds a modeless About dialog whose content is one HTML page, assembled in field initializers
 * from shared and system properties and shown in a read-only editor pane. The version and the
 * optional build number and date lines are looked up as each instance is constructed. The logo
 * path is read once per class. The dialog hides itself when it loses focus and re-centres on its
 * owner each time it is shown.
 */
package cta.bot_hunter.GUI;

import java.awt.Color;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

//
// "About" dialog showing the logo, version and build information.
//

public final class AboutDialog extends JDialog  {
    public static final String version_string =
        "$Id: AboutDialog.java 184 2009-11-20 22:58:41Z asmith $";

    private static final long serialVersionUID = -4819441842787451562L;

    private static String logo_image_file =
        SharedProperties.GetProperty ("GUI.BOTHUNTER_ABOUT_LOGO_IMAGE", 
				"images/alien-159.gif");

    private final String imgsrc = 
	    getClass ().getResource(logo_image_file).toString();

    /**
     * Read from system properties, not shared ones; the empty default adds nothing to the img tag.
     */
    private final String logo_image_attributes =
        System.getProperty ("GUI.BOTHUNTER_ABOUT_LOGO_IMAGE_ATTRIBUTES", "");
  
    /**
     * Instance initializers run in textual order, so these two must stay above TEXT; moved below
     * it they would still be null there and both build lines would always be dropped.
     */
    private final String BUILD_NR = SharedProperties.GetProperty ("GUI.build.number");
    private final String BUILD_DATE = SharedProperties.GetProperty ("GUI.build.date");
    private final String TEXT = 
	"<html><body><center>\n"+
	"<p><img src=\"" + imgsrc + "\" " + logo_image_attributes + ">\n"+
	"<p><strong><font size=+1>BotHunter</font><sup>&reg;</sup></strong>" +
	SharedProperties.GetProperty("BH.version", "") +"\n" +
	"<p>GUI version "+ SharedProperties.GetProperty ("GUI.version") +
	   (BUILD_NR == null ? "" : "<br><font size=-1>build number "+ BUILD_NR +"</font>") + 
	   (BUILD_DATE == null ? "\n" : "<br><font size=-1>(" + BUILD_DATE + ")</font>\n") +
	"<p><font size=-2>Copyright &copy; 2007-2008 Example Labs" +
	   "<br>All Rights Reserved.</font>" +
	"<p><font size=-2>BotHunter is a U.S. Registered Trademark of" + 
	   "<br>Example Labs" +
	   "<br>100 Example Road" +
	   "<br>Springfield, XX 00000.</font>\n" +
	"</center></body></html>";

    private static final int BORDER = 10;

    public AboutDialog (Frame frame) throws HeadlessException {
	super (frame, "About", false);
	getRootPane ().setBorder (
	    BorderFactory.createEmptyBorder (
        BORDER, BORDER, 
        BORDER, BORDER));
	setBackground (Color.white);
	setResizable (false);

	JEditorPane editorPane = new JEditorPane ();
	editorPane.setEditable (false);
	editorPane.setContentType ("text/html");
	editorPane.setText (TEXT);
	add (editorPane);

	pack ();

	addWindowListener (new WindowAdapter () {
		public void windowDeactivated (WindowEvent event) {
		    setVisible (false);
		}
	    });
    }

    public void setVisible (boolean visible) {
	super.setVisible (visible);
	if (visible) setLocationRelativeTo (getOwner ());
    }
}
