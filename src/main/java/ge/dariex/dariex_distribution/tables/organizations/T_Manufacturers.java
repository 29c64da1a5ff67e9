/*
 * Declares a class with no fields, methods or base type other than Object.
 */
package ge.dariex.dariex_distribution.tables.organizations;

public class T_Manufacturers

{
}
