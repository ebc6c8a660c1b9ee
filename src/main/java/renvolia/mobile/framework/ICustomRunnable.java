package renvolia.mobile.framework;

/**
 * A task a Scheduler runs periodically through IDevApp.runTask. getSchedulerThreadId is -1 while
 * the task may still run.
 */
public interface ICustomRunnable
{
	void runTask(long threadId);
	/**
	 * Any value other than -1 means the task should no longer run.
	 */
	long getSchedulerThreadId();
}
