package cta.bot_hunter.GUI.tables;

import cta.bot_hunter.GUI.DebugLogger;

import java.util.List;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A basic list model with plumbing for handling listeners.
 */
public abstract class BasicListModel implements ListModel {
        
        static final public String version_string = "$Id: BasicListModel.java 178 2009-03-19 22:20:53Z jdoe $";
        
        /** the serial version id. */
        private static final long serialVersionUID = -1;

        /**
         * Holds each listener at most once, because of the contains check in addListDataListener.
         * Events are delivered in registration order.
         */
        protected List<ListDataListener> listeners = new Vector<ListDataListener>();

        /** add a list data listener */
        public void addListDataListener( final ListDataListener l){
                // Registering the same listener twice is a no-op, so it gets one event per change
                // and a single remove detaches it.
                if (!listeners.contains(l))
                        listeners.add(l);
        }
        
        /** remove a list data listener */
        public void removeListDataListener( final ListDataListener l){
                listeners.remove(l);
        }
        
        /**
         * Tell the system that the data has changed, using defaults 
         * for event type, start index and end. by default the 
         * update marks all data as having changed.
         * beware of over use, it may be more efficient to make
         * a more specific call.
         */
        protected void data_changed(){
                // The upper index is the last element's, getSize() - 1.
                data_changed( ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);
        }
        
        /**
         * Tell the system that the data has changed, using defaults 
         * for event type. The update marks the data between the
         * indexes passed in as having changed.
         * beware of over use, it may be more efficient to make
         * a more specific call.
         */
        protected void data_changed(int index0, int index1){
                // This form never reports an add or a remove.
                data_changed( ListDataEvent.CONTENTS_CHANGED, index0, index1);
        }
        
        /**
         * Tell the system that the data has changed, using the given 
         * event type. The update covers the data indicated by the 
         * indexes passed in.
         * beware of over use, it may be more efficient to make
         * a more specific call.
         */
        protected void data_changed( final int event_type, final int index0, final int index1){
                data_changed( new ListDataEvent( this, event_type, index0, index1));
        }
        
        /**
         * Tell the system that the data has changed, but specify 
         * all details of the data changed via the ListDataEvent.
         * beware of over use, it may be more efficient to make
         * a more specific call.
         */
        protected void data_changed( final ListDataEvent event){
                for( ListDataListener listener: listeners){
			// The try is per listener, so one failing call-back does not keep the event from the
			// listeners after it.
			try{
		                // An event type other than these three is silently delivered to no
		                // listener.
		                switch( event.getType()){
		                case ListDataEvent.CONTENTS_CHANGED: listener.contentsChanged( event); break;
				case ListDataEvent.INTERVAL_ADDED:     listener.intervalAdded( event);     break;
		                case ListDataEvent.INTERVAL_REMOVED:   listener.intervalRemoved( event);   break;
		                
		                }
			}catch( final Throwable thrown) {
				// guard against exceptions in call-backs...
				callback_exception("data_changed", thrown, listener);
			}
                }
        }
        
	/**
	 * A call-back reported an exception. Handle it.
	 * @param call call-back name (i.e. "data_changed" )
	 * @param thrown the throw-able that was thrown.
	 * @param listener the listener originating the exception.
	 */
	protected void callback_exception( final String call, final Throwable thrown, final Object listener){
		// Only logged at fine level and never rethrown. The stack trace is printed only when
		// finest logging is on.
		DebugLogger.Fine(call + " call-back exception \"" + thrown + "\" in listener: " + listener);
		if (DebugLogger.LogLevelFinest())
			thrown.printStackTrace();
	}
}
