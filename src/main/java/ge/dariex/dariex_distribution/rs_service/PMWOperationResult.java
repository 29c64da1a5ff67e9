/*
 * Plain holder for a call's method name, result, exception and tag.
 */
package ge.dariex.dariex_distribution.rs_service;

public class PMWOperationResult<T> {
	public String MethodName;
	public T Result;
	public Exception Exception;
	public Object Tag;
}
