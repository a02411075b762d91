/*
 * Maps each Key to a value of the type named by that key's storage field, coercing on set and
 * checking type on the typed getters. A mismatch that cannot be coerced ends in Key.typeException,
 * which throws a RuntimeException.
 */
package cta.bot_hunter.GUI.state;

import cta.bot_hunter.GUI.interaction.Message;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Holds a mapping of GUI state keys to the values they have attained. 
 *
 */
public final class StateMap {
	
	static final public String version_string = "$Id: StateMap.java 128 2008-07-28 19:32:35Z jdoe $";
	
	private final Map<Key, Object> map = new EnumMap<Key, Object>( Key.class );
	
	public StateMap() {
		
	}
	
	public Set<Key> keySet() {
		return map.keySet();
	}
	
	/**
	 * Copies only the given keys, putting null for any key not held here; State builds its
	 * per-listener snapshots this way.
	 */
	public StateMap extracted_map( Set<Key> keySet ) {
		StateMap ret_val = new StateMap();
		for ( Key key : keySet ) {
			ret_val.map.put( key, map.get( key ) );
		}
		return ret_val;
	}
	
	/**
	 * For a String key any object is stored as its toString; a String for a Boolean key becomes a
	 * Boolean, true only for "true" in any case, and for a File key a File; e.g. "yes" on
	 * INPUT_VALID stores false, while a String for a Message key throws.
	 */
	public void set( Key key, Object value ) {
		if ( value != null ) {
			if ( ! key.storage.isInstance( value ) ) {
				if ( key.storage == String.class ) {
					// assume that all other instances can be represented as strings through toString
					value = value.toString();
				} else if ( value instanceof String ) {
					String asString = (String) value;
					if ( key.storage == Boolean.class )
						value = new Boolean( asString );
					else if ( key.storage == File.class )
						value = new File( asString );
					else 
						key.typeException( "String" );
				} else {
					// value is not instance of key storage BUT we do not know how to coerce
					key.typeException( value.getClass().getName() );
				}
			}
		}
		map.put( key, value );
	}

	public boolean isSet( Key key ) {
		return ( map.get( key ) != null );
	}
	
	public String get( Key key ) {
		String ret_val = null;
		Object value = map.get( key );
		if ( value != null ) {
			ret_val = value.toString();
		}
		return ret_val;
	}
	
	public Object getObject( Key key ) {
		return map.get( key );
	}

	/**
	 * An unset key reads as false; a non-Boolean value throws.
	 */
	public boolean getBoolean( Key key ) {
		boolean ret_val = false;
		Object value = map.get( key );
		if ( value != null ) {
			if ( value instanceof Boolean )
				ret_val = ((Boolean)value).booleanValue();
			else
				key.typeException( "Boolean" );	
		}
		return ret_val;
	}
	
	public File getFile( Key key ) {
		File ret_val = null;
		Object value = map.get( key );
		if ( value != null ) {
			if ( value instanceof File )
				ret_val = ((File)value);
			else
				key.typeException( "File" );
		}
		return ret_val;
	}
	
	public Message getMessage( Key key ) {
		Message ret_val = null;
		Object value = map.get( key );
		if ( value != null ) {
			if ( value instanceof Message ) {
				ret_val = ((Message)value);
			} else {
				key.typeException( "Message" );
			}
		}
		return ret_val;
	}

	public Properties getProperties( Key key ) {
		Properties ret_val = null;
		Object value = map.get( key );
		if ( value != null ) {
			if ( value instanceof Properties ) {
				ret_val = ((Properties)value);
			} else {
				key.typeException( "Properties" );
			}
		}
		return ret_val;
	}

	/**
	 * EnumMap iterates in Key declaration order, so the output order is stable.
	 */
	public String toString() {
		String ret_val = "{";
		for ( Key key : map.keySet() ) {
			ret_val += " " + key + "=" + map.get( key );
		}
		return ret_val + " }";
	}
}
