/*
 * A contract for panels that rearrange their controls when the frame enters pipe mode, batch mode
 * or neither; ToolbarPanel implements it.
 */
package cta.bot_hunter.GUI.panels;

/**
 * Provides switching mechanism for turning visible input to the configFrame on or off,
 * as applicable, depending on whether a batch and/or pipe mode is active
 *
 */

public interface SwitchingPanel
{
    public static final String version_string = "$Id: SwitchingPanel.java 142 2008-08-14 05:09:31Z jdoe $";
    
    public void switchPipeMode();
    
    public void switchBatchMode();
    
    /** Completely clear both modes */
    public void switchEmptyMode();
    

}
