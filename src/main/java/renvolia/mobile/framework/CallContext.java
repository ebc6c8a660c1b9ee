package renvolia.mobile.framework;

/**
 * Context handed to ICallBack.Call; callers pass null or their own context.
 */
public class CallContext
{
}
