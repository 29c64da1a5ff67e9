/*
 * Declares an empty class with no fields or methods.
 */
package ge.dariex.dariex_distribution.messengers;

public class Alert_Dialogs {
}
