package cta.bot_hunter.GUI;

//
// A list of the preferences categories.
//

public enum PrefsCats {
    Profile ("Customize the displayed bot profile content"),
    
    // User can toggle buttons such as auto and ack.
    Toolbar ("Customize the toolbar controls"),
    
    // Colors, presence of certain border elements, fonts and text styles.
    Visual ("Customize the display characteristics"),
    
    // Other not so important ones
    Misc ("Miscelaneous preferences");
    
    public static final String version_string =
        "$Id: PrefsCats.java 154 2008-09-02 22:34:26Z jdoe $";
    
    /**
     * Fixed hint text per category; declaration order sets ordinal() and the order of values().
     */
    public final String tool_tip;
    
    PrefsCats (String tool_tip) {
        this.tool_tip = tool_tip;
    }
}
