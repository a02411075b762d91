/*
 * Callback through which a RecentBuffer announces its entries changed.
 */
package cta.bot_hunter.GUI.recent;

public interface RecentBufferListener {
	static final public String version_string = "$Id: RecentBufferListener.java 142 2008-08-14 05:09:31Z jdoe $";

	void update( RecentBuffer buffer );
}
