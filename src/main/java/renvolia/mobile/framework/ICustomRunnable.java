package renvolia.mobile.framework;

/**
 * A task a Scheduler runs periodically through IDevApp.runTask. getSchdeulerThrdId is -1 while
 * the task may still run.
 */
public interface ICustomRunnable
{
	void runTask(long threadId);
	long getSchdeulerThrdId();
}
