/*
 * Runs an IRunnable on a pool of daemon threads and posts its Response through IDevApp.Enqueue to
 * the context's subscriber; interactive calls show progress first and hide it after notifying.
 */
package renvolia.mobile.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs framework work off the UI thread and hands its Response to the subscriber on the UI
 * thread. Interactive work shows the progress dialog while it runs.
 */
public class ThreadMgr
{
	private static final ExecutorService _workers = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadMgr");
			t.setDaemon(true);
			return t;
		}
	});

	public static ExecutionContext Execute(final boolean interactive, Object cookie, final INotify notify, final IRunnable work)
	{
		final ExecutionContext ctx = new ExecutionContext(cookie, notify);
		final IDevApp app = Application.getTheApp();
		if (interactive)
		{
			app.Enqueue(new Runnable() {
				public void run() {
					app.showProgress("Loading...");
				}
			});
		}
		_workers.execute(new Runnable() {
			public void run() {
				Response response;
				try {
					response = work.Run();
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					// A thrown exception becomes an ERROR_GENERAL response, so the subscriber
					// hears of failures too.
					response = new Response(new ErrorObject(Error.ERROR_GENERAL, String.valueOf(e.getMessage())), null);
				}
				final Response result = response;
				app.Enqueue(new Runnable() {
					public void run() {
						try {
							// The subscriber is read at delivery, so clearing it beforehand drops
							// the notification.
							if (ctx._Subscriber != null)
								ctx._Subscriber.Notify(ctx, result);
						} finally {
							// This runs in finally so the progress dialog closes even when the
							// subscriber throws.
							if (interactive)
								app.hideProgress();
						}
					}
				});
			}
		});
		return ctx;
	}
}
