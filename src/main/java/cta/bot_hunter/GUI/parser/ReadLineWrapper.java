/*
 * Line source for BHOutput, which reads until readLine returns null.
 */
package cta.bot_hunter.GUI.parser;

import java.io.IOException;

public interface ReadLineWrapper {

    public static final String version_string = "$Id: ReadLineWrapper.java 142 2008-08-14 05:09:31Z devuser $";

    public abstract String readLine() throws IOException;
}
