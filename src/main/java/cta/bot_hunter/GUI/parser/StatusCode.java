/*
 * Each constant names one field of a status report, pairing a short column label and a longer
 * description with a format(String) override that turns the raw text value into what a table
 * shows. Overrides combine shared helpers: formatLong and formatDouble parse the text and pass the
 * number to format(long) or format(double), which a constant may override itself. formatAlways,
 * formatNotice and formatNotNone then map null, blank or "none" to a display value. A null result
 * from format means there is nothing to show.
 */
package cta.bot_hunter.GUI.parser;

import cta.bot_hunter.GUI.tables.TableCellLook;

public enum StatusCode {

	date  		( "Last status", "Time of the last status update" ) {
		public String format( String value ) {
			return formatAlways( value );
		}
	},							
	started 	( "Started", "BotHunter process start time" ) {
		public String format( String value ) {
			return formatAlways( value );
		}
	},							
	elapsed 	( "Elapsed", "Time elapsed since BotHunter process started" ) {
		public String format( String value ) {
			// formatLong dispatches to this constant's own format(long) below, so a count of 0
			// still shows as 00:00:00 rather than null; an unparsable value gives null, which
			// formatAlways turns into an empty string.
			return formatAlways( this.formatLong( value ) );
		}
		// Days appear only once a whole day has passed; e.g. 90061000 ms is 90061 s, one day
		// leaves 3661 s, giving "1 01:01:01".
		public String format( long milliseconds ) {
			long seconds = milliseconds / 1000;
			long days = seconds / ( 60*60*24 );
			String ret_val = EmptyString;
			if ( days > 0 ) {
				seconds -= days * 60*60*24L;
				ret_val = String.format( "%d ", days );
			}
			return ret_val + String.format( "%1$02d:%2$02d:%3$02d", seconds / 3600, (seconds/60)%60, seconds%60 );
		}
	},							
	memory	    ( "Memory usage", "Current BotHunter process memory usage" ) {
		public String format( String value ) {
			return formatAlways( this.formatDouble( value ) );
		}
		// Picks the largest unit that is at least 1: 512 gives "512.0 bytes", 2048 gives "2.0 KB",
		// and 1572864 gives 1536 KB, shown as "1.5 MB".
		public String format( double bytes ) {
			double kilobytes = bytes / 1024;
			double megabytes = kilobytes / 1024;
			if ( megabytes < 1 ) {
				return ( kilobytes < 1 ) ? 
						String.format( "%.1f bytes", bytes ) :
						String.format( "%.1f KB", kilobytes ); 
			} else {
				return String.format( "%.1f MB", megabytes );
			}
		}
	},							

	command_retries    ( "Command retries", "snort retry count due to failures", TableCellLook.error ) {
		public String format( String value ) {
			// A zero or unparsable count yields null from formatLong and formatNotice passes null
			// through, so only a positive count shows, as "*** 3 ***".
			return formatNotice( this.formatLong( value ) );
		}
	},		
	command_retry_last ( "Last retry", "Time of last snort retry due to failure" ) {
		public String format( String value ) {
			return formatNotNone( value );
		}
	},		
	command_restarts   ( "Command restarts", "snort restart count due to updates" ) {
		public String format( String value ) {
			return formatLong( value );
		}
	},		
	command_restart_last ( "Last restart", "Time of last snort restart due to update" ) {
		public String format( String value ) {
			return formatNotNone( value );
		}
	},		

	input_records    ( "Lines read", "Number of lines of snort input read" ) {
		public String format( String value ) {
			return formatAlways( value );
		}
	},		
	parsed_records   ( "Lines parsed", "Number of lines of snort input parsed into events" ) {
		public String format( String value ) {
			return formatAlways( value );
		}
	},		

	/**
	 * Constants without a body keep the base format, which shows the raw text unchanged.
	 */
	text_profiles   ( "Local bot profiles", "Number of BotHunter text profiles written" ),		

	nq_count_request    ( "NetQuery requests", "Number of NetQuery requests made", TableCellLook.warning ) {
		public String format( String value ) {
			return formatLong( value );
		}
	},		
	nq_count_response   ( "NetQuery responses", "Number of NetQuery responses received" ) {
		public String format( String value ) {
			return formatLong( value );
		}
	},		
	
	bh_prof_out  ( "Bot messages", "Number of Bot profile messages sent to repository" ),		
	queued   ( "Messages queued", "Number of profile and NetQuery messages queued for repository", TableCellLook.warning ) {
		public String format( String value ) {
			return formatLong( value );
		}
	},		
	sent   ( "Messages sent", "Number of profile and NetQuery messages sent to repository" ),		
	lost   ( "Messages lost", "Number of profile and NetQuery messages lost", TableCellLook.error ) {
		public String format( String value ) {
			return formatNotice( this.formatLong( value ) );
		}
	},		
	connected ( "Repository status", "Status of sensor connection to repository" ) {
		public String format( String value ) {
			// parseBoolean accepts "true" in any letter case; any other non-null text reads as
			// disconnected.
			if ( value == null )
				return null;
			return Boolean.parseBoolean( value ) ? "connected" : "disconnected";
		}
	},		
	failure   ( "Connection failure", "Last repository connection failure", TableCellLook.error ) {
		public String format( String value ) {
			return formatNotNone( value );
		}
	},		

	author_id    ( "Author ID", "Most recently seen author ID" ) {
		public String format( String value ) {
			String ret_val = null;
			if ( value != null )
				ret_val = value.replaceAll( "[{}\\s]|0x", StatusCode.EmptyString );
			return formatNotNone( ret_val );
		}
	},		
	observer_id    ( "Observer ID", "Most recently seen observer ID" ) {
		public String format( String value ) {
			return formatNotNone( value );
		}
	},		
	
	/* tail of this enum list */
	;
	
	final public TableCellLook default_look;
	final public String description;
	final public String long_description;
	
    /**
     * Uses the label as its own long description, with the normal look.
     */
    private StatusCode( String description ) {
        this( description, description, TableCellLook.normal );
    }

    private StatusCode( String description, TableCellLook default_look ) {
        this( description, description, TableCellLook.normal );
    }

    private StatusCode( String description, String long_description ) {
        this( description, long_description, TableCellLook.normal );
    }

    private StatusCode( String description, String long_description, TableCellLook default_look ) {
        this.default_look = default_look;
        this.description = description;
        this.long_description = long_description;
    }
    
    public String getDescription() {
    	return description;
    }
    
    public String format( String value ) {
    	return value;
    }

    /**
     * Null becomes an empty string so the cell shows blank; any other text passes through.
     */
    public String formatAlways( String value ) {
    	return ( value == null ) ? EmptyString : value;
    }

    /**
     * Null stays null, so an absent or zero count is never flagged.
     */
    public String formatNotice( String value ) {
    	return ( value == null ) ? value : "*** " + value + " ***";
    }
    
    /**
     * Treats null, the empty string and the literal "none" alike, returning null for all three.
     */
    public String formatNotNone( String value ) {
    	String ret_val = null;
    	if ( value != null && !value.equals( EmptyString ) && ! value.equals( "none" ) )
    		ret_val = value;
    	return ret_val;
    }
    
    public String formatDouble( String value ) {
    	try {
    		return ( value == null ) ? null : format( Double.parseDouble( value ) );
    	} catch( Throwable t ) {
    		return null;
    	}
    }

    /**
     * Shows only positive values as plain decimal text; zero and negatives give null unless a
     * constant overrides this.
     */
    public String format( double value ) {
		String ret_val = null;
    	if ( value > 0 )
    		ret_val = ( EmptyString + value );
		return ret_val;
    }

    public String formatLong( String value ) {
    	try {
    		return ( value == null ) ? null : format( Long.parseLong( value ) );
    	} catch( Throwable t ) {
    		return null;
    	}
    }

    public String format( long value ) {
		String ret_val = null;
    	if ( value > 0 )
    		ret_val = ( EmptyString + value );
		return ret_val;
    }

    ///////////////////////////////////////////////////////////////////////////
    // static interfaces
    ///////////////////////////////////////////////////////////////////////////
    
    public static final String EmptyString = "";
	static final public String version_string = "$Id: StatusCode.java 165 2008-10-01 20:04:40Z jdoe $";

    /**
     * Returns the longest short label; on a tie the strict < keeps the first constant in
     * declaration order.
     */
    static final public String WidestDescription() {
    	String ret_val = EmptyString;
    	for ( StatusCode code : StatusCode.values() ) {
    		String candidate = code.getDescription();
    		if ( ret_val.length() < candidate.length() )
    			ret_val = candidate;
    	}
    	return ret_val;
    }
}
