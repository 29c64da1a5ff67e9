/*
 * Groups small callback interfaces taking zero, one or two arguments; only IFunc's method may
 * throw a checked exception.
 */
package ge.dariex.dariex_distribution.rs_service;

public class PMWFunctions {
	public interface IAction
	{
		void Action();
	}
	
	public interface IAction1<T>
	{
		void Action(T arg1);
	}
	
	public interface IFunc<Res>
	{
		Res Func() throws Exception;
	}

	public interface IFunc1<T, Res>
	{
		Res Func(T arg1);
	}

	public interface IFunc2<T1, T2, Res>
	{
		Res Func(T1 arg1, T2 arg2);
	}
}
