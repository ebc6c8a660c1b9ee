package renvolia.mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import renvolia.mobile.app.ADDActivity;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.stubs.server.ReplacementServer;

/**
 * Starts the app the way Android does (the replacement server on a free port, the launcher's
 * permissions granted, ADDApp and the launcher activity ADDActivity), runs it until its first
 * layout shows in a screen activity, and prints each screen it reached as its view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start()
	{
		// Started before launch, so STR_URL already points at it when the app first reaches the
		// server.
		ReplacementServer server = TestHost.startServer();
		try
		{
			ActivityController<ADDActivity> launcher = Screens.launch();
			System.out.println("== ADDActivity (launcher)");
			System.out.print(Screens.tree(launcher.get().getWindow().getDecorView()));

			// Null ends the example without failing, after printing that no screen came.
			ADDScreenActivity screen = Screens.next(30000);
			if (screen == null)
			{
				System.out.println("== no screen was shown");
				return;
			}
			System.out.println("== " + screen.getClass().getSimpleName() + ": layout "
					+ screen.get_screen().getADDContainer().getLayout().getId());
			System.out.print(Screens.tree(screen.getWindow().getDecorView()));
		}
		finally
		{
			// In finally, so the server stops even when launch or next throws.
			server.stop();
		}
	}
}
