/*
 * Keeps the current and previous value of every Key and notifies listeners registered for
 * particular keys when a value changes. An update copies current to previous and stores the new
 * value under STATE_GUARD, then compares the two with equals to decide whether it changed. Each
 * interested listener receives a snapshot of the current values of all its keys, taken under the
 * lock and delivered later on the Swing event thread through invokeLater.
 */
package cta.bot_hunter.GUI.state;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Interface for managing the listeners and update calls for the GUI state
 * model. 
 * 
 */
public final class State {
	static final public String version_string = "$Id: State.java 178 2009-03-19 22:20:53Z jdoe $";

	private final String STATE_GUARD = "synchronizing state access";
	private final StateMap currentState;
	private final StateMap previousState;
	private long update_call;
	private final Map<StateUpdateListener,Set<Key>> listeners;
	
	public State() {
		currentState = new StateMap();
		previousState = new StateMap();
		// Every key starts as null in both maps, so the first non-null value counts as a change.
		synchronized ( STATE_GUARD ) {
			for ( Key key : Key.values() ) {
				currentState.set( key, null );
				previousState.set( key, null );
			}
		}
		update_call = 0L;
		listeners = Collections.synchronizedMap(new HashMap<StateUpdateListener,Set<Key>>());
	}
	
	/**
	 * Keys add to any earlier registration; the listener is then sent its current values at once,
	 * even if none are set yet.
	 */
	public void registerInterest( StateUpdateListener listener, Key ... keys ) {
		if ( listener == null )
			throw new NullPointerException( "Cannot register NULL as a listener for state updates" );
		synchronized( listeners ) {
			Set<Key> newKeys = listeners.get( listener );
			if ( newKeys == null )
				newKeys = new HashSet<Key>();
			newKeys.addAll( Arrays.asList( keys ) );
			listeners.put( listener, newKeys );
			
			// prime the new listener with current state of the keys of its interest
			createAndSendUpdates( listener, -1L );
		}
	}

	public void deregisterInterest( StateUpdateListener listener ) {
		if ( listener == null )
			throw new NullPointerException( "Cannot deregister NULL as a listener for state updates" );
		synchronized( listeners ) {
			listeners.remove( listener );
		}
	}

	public String getCurrent( Key key ) {
		synchronized( STATE_GUARD ) {
			return currentState.get( key );
		}
	}

	private boolean hasChanged( Key key ) {
		Object previous, current;
		synchronized ( STATE_GUARD ) {
			previous = previousState.getObject( key );
			current = currentState.getObject( key );
		}
		// Null to null is no change; since StateMap stores "true" as Boolean.TRUE for Boolean
		// keys, setting the same text twice does not notify.
		return ( previous == null ) ? ( current != null ) : ! previous.equals( current );
	}
	
	public void updateOne( Key key, Object value ) {
		long my_call;
		synchronized( STATE_GUARD ) {
			previousState.set( key, currentState.getObject( key ) );
			currentState.set( key, value );
			my_call = update_call++;
		}
		
		if ( hasChanged( key ) ) {
			synchronized( listeners ) {
				for ( Map.Entry<StateUpdateListener,Set<Key>> e : listeners.entrySet() ) {
					if ( e.getValue().contains( key ) )
						createAndSendUpdates( e.getKey(), my_call );
				}
			}
		}
	}
	
	public void updateMultiple( Map<Key,String> updates ) {
		long my_call;
		synchronized( STATE_GUARD ) {
			for ( Map.Entry<Key,String> e : updates.entrySet() ) {
				previousState.set( e.getKey(), currentState.getObject( e.getKey() ) );
				currentState.set( e.getKey(), e.getValue() );
			}
			my_call = update_call++;
		}
		
		Set<Key> changed = new HashSet<Key>();
		for ( Key key : updates.keySet() ) {
			if ( hasChanged( key ) )
				changed.add( key );
		}
		
		synchronized( listeners ) {
			for ( Map.Entry<StateUpdateListener,Set<Key>> e : listeners.entrySet() ) {
				// Copied so retainAll leaves the registered set intact; a listener for IS_RUNNING
				// and HAVE_COMM whose IS_RUNNING alone changed still gets one snapshot holding
				// both keys.
				Set<Key> interest = new HashSet<Key>( e.getValue() ); // make deep copy to allow modification
				interest.retainAll( changed );  // prune to intersection interest
				if ( ! interest.isEmpty() )
					createAndSendUpdates( e.getKey(), my_call );
			}
		}
	}

	private void createAndSendUpdates( final StateUpdateListener listener, long my_call ) {
		final StateMap updatesOfInterest;
		synchronized( STATE_GUARD ) {
			updatesOfInterest = currentState.extracted_map( listeners.get( listener ) );
		}
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run(){
					listener.stateUpdated( updatesOfInterest );
				}
			}
		);
	}
   
	private static final boolean log_calls = false;
}
