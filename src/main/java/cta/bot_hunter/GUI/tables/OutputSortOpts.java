package cta.bot_hunter.GUI.tables;

/**
 * Direction of one profile sort criterion. The names are what the prof_sorting preference holds
 * after the attribute separator, for example "score:down".
 */
public enum OutputSortOpts {
        /** ascending */
        up,
        /** descending */
        down;

        static final public String version_string = "$Id: OutputSortOpts.java $";
}
