/*
 * Keeps a short list of distinct recent entries with the newest last, mirrors it into a Properties
 * object under prop_name on each change, and tells registered listeners after every change or
 * reload. add and clear write the properties and notify; updateFromProperties only reloads and
 * notifies.
 */
package cta.bot_hunter.GUI.recent;

import cta.bot_hunter.GUI.ListProperty;
import cta.bot_hunter.GUI.Persistence;
import cta.bot_hunter.GUI.Persistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Model on which to build GUI displays of recently used files; e.g. BotHunter
 * configuration or input.
 * 
 */
public final class RecentBuffer implements Persistent {

	static final public String version_string = "$Id: RecentBuffer.java 142 2008-08-14 05:09:31Z jdoe $";

	private static final int RECENT_MAX = 3;
	
	private final Persistence persistence = new Persistence( this );
    
	private final Set<RecentBufferListener> listeners = new HashSet<RecentBufferListener>(); 
	
	private final String prop_name;

	/**
	 * Room for one over the limit because add appends before trimming.
	 */
	private final List<String> buffer = new ArrayList<String>( RECENT_MAX + 1 );
	
	public RecentBuffer( String prop_name, Properties properties ) {
		this.prop_name = prop_name;
		persistence.update( properties );
	}
	
	public boolean addListener( RecentBufferListener listener ) {
		return listeners.add( listener );
	}
	
	public boolean removeListener( RecentBufferListener listener ) {
		return listeners.remove( listener );
	}
	
	public void add( String entry ) {
		if ( entry == null )
			throw new IllegalArgumentException( "Cannot add NULL as an entry to buffer" );
		if ( "".equals( entry ) )
			return;
		
		// Removing first moves a repeated entry to the newest end; e.g. [a,b,c] plus b gives
		// [a,c,b], then adding d gives [a,c,b,d] and the oldest, a, is dropped to leave [c,b,d].
		buffer.remove( entry );  // make sure entry only occurs once

		buffer.add( entry );
		while( buffer.size() > RECENT_MAX ) {
			buffer.remove( 0 );
		}

		update();
	}

	/**
	 * Newest first: [c,b,d] returns d, c, b.
	 */
	public String[] getReversed() {
		List<String> reversed = new ArrayList<String>( buffer );
		Collections.reverse( reversed );
		return reversed.toArray( new String[ 0 ] );  // cast the array appropriately
	}
	
	public void clear() {
		buffer.clear();
		update();
	}
	
	private void update() {
		ListProperty.set( buffer, getPersistence().getProperties(), prop_name );
		sendUpdates();
	}
	
	private void sendUpdates() {
		for ( RecentBufferListener listener : listeners ) {
			listener.update( this );
		}
	}

	public void updateFromProperties( Properties p ) {
		buffer.clear();
		buffer.addAll( ListProperty.get( p, prop_name ) );
		sendUpdates();
	}
	
	public Persistence getPersistence() {
		return persistence;
	}
}
