package cta.bot_hunter.GUI.state;

/**
 * Define the GUI event listener mechanism for the BotHunter GUI. 
 * 
 */
public interface StateUpdateListener {
	static final public String version_string = "$Id: StateUpdateListener.java 158 2008-09-30 19:14:55Z asmith $";

	/** Notification callback for one or more state keys with updates on which the implementing class registered interest.
	 * @param state
	 */
	void stateUpdated( StateMap state );
}
