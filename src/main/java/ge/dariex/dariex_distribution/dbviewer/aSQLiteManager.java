package ge.dariex.dariex_distribution.dbviewer;

/**
 * Holds the database the viewer screens work on.
 */
public class aSQLiteManager {

	public static Database database;
}
