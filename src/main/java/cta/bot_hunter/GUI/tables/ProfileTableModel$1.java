/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package cta.bot_hunter.GUI.tables;

/* package private */class ProfileTableModel$1
{
    ProfileTableModel$1()
    {
    }
}
