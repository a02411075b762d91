package cta.bot_hunter.GUI.state;

import cta.bot_hunter.GUI.interaction.Message;

/**
 * Represents the basic enumeration of all state features that we want to 
 * have listeners and tasks be interested in/respond to.
 * 
 */
public enum Key { 
	CONFIGURATION,
	INPUT_PATH,
	INPUT_VALID( Boolean.class ),
	LOW_MEMORY( Boolean.class ),
	MOTD( Message.class ),
	COUPON( Message.class ),
	UPDATE( Message.class ),
	OUTPUT_PATH,
	IS_RUNNING( Boolean.class ),
	HAVE_COMM( Boolean.class ),
	IS_PRIOR( Boolean.class ),
	IS_RESERVED( Boolean.class ),
	;
	
	/**
	 * Type that StateMap stores values of this key as; keys declared without a type hold Strings.
	 */
	public Class storage;
	
    static final public String version_string = "$Id: Key.java 143 2008-08-15 17:11:01Z jdoe $";
    
	Key() {
		storage = String.class;
	}
	
	Key( Class storage ) {
		this.storage = storage;
	}
	
	/**
	 * Always throws; called when a value or accessor does not match the storage type.
	 */
	public void typeException( String type_string ) {
		throw new RuntimeException( "Invalid " + type_string + " access for key " + this.toString() + "; key is of storage type " + this.storage.getName() );
	}
}
