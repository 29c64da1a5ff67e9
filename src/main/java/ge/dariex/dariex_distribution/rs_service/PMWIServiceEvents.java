/*
 * Callback pair: one hook without arguments and one receiving a PMWOperationResult.
 */
package ge.dariex.dariex_distribution.rs_service;

public interface PMWIServiceEvents {
	void Starting();

	void Completed(PMWOperationResult operationResult);
}
