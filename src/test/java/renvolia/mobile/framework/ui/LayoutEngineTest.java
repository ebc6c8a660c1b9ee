package renvolia.mobile.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import java.sql.Statement;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Application;

@RunWith(RobolectricTestRunner.class)
public class LayoutEngineTest extends ServerTest
{
	@After
	public void tearDown()
	{
		Screens.freshProcess();
	}

	private void sql(String statement) throws Exception
	{
		try (Statement sql = server.db().createStatement())
		{
			sql.execute(statement);
		}
	}

	/**
	 * A layout's cells keep the order of its static cells; a message is routed by the cell that
	 * published it (only the second menu's "Sessions" has a subscriber); a subscriber's fixed
	 * contexts reach the target layout's data (the leads layout's session and track).
	 */
	@Test
	public void cellsFollowTheLayoutAndMessagesRouteBySourceCell() throws Exception
	{
		// With LoginMode 0, selecting event 42 opens its home layout without a login screen.
		sql("UPDATE EV100.Event SET LoginMode = 0 WHERE Id = 42");
		Screens.launch();
		Screens.next(30000);
		// The event is chosen through Application instead of by a tap on the first screen.
		Application.selectEvent(42);
		ADDScreenActivity eventHome = Screens.next(30000);
		assertEquals(900010, Screens.layoutOf(eventHome));
		Screens.openDrawer(eventHome);
		assertTrue(Screens.tap(eventHome.get_screen().getDrawerLayout().getChildAt(1), "More pages"));
		ADDScreenActivity more = Screens.next(20000);
		assertEquals(900035, Screens.layoutOf(more));

		Vector cells = more.get_screen().getADDContainer().getLayout().getLayoutCells();
		assertEquals(2, cells.size());
		for (int i = 0; i < 2; i++)
		{
			LayoutCell cell = (LayoutCell)cells.elementAt(i);
			assertTrue(cell.getComposite() instanceof Menu);
			// Each cell's Ordinal equals its position, so the cells keep the order of the static
			// cells.
			assertEquals(i, cell.getLSCell().Ordinal);
		}
		assertEquals(900135, ((LayoutCell)cells.elementAt(0)).getComposite().getDataSourceId());
		assertEquals(900136, ((LayoutCell)cells.elementAt(1)).getComposite().getDataSourceId());

		// A RoboMenu receives the options menu so that its items can be searched by title.
		RoboMenu options = new RoboMenu(RuntimeEnvironment.getApplication());
		more.onCreateOptionsMenu(options);
		MenuItem sessions = null;
		for (int i = 0; i < options.size(); i++)
			if ("Sessions".equals(String.valueOf(options.getItem(i).getTitle())))
				sessions = options.getItem(i);
		assertNotNull(sessions);
		more.onOptionsItemSelected(sessions);
		ADDScreenActivity list = Screens.next(20000);
		assertEquals(900011, Screens.layoutOf(list));

		Menu homeMenu = (Menu)((LayoutCell)eventHome.get_screen().getADDContainer().getLayout().getLayoutCells().elementAt(0)).getComposite();
		homeMenu.notifyMenu("9001115");
		// These values reach the layout manager from the subscriber's fixed contexts, not from the
		// screen that published.
		assertEquals("10062", Application.getTheLM().getData(1200007203));
		assertEquals("301", Application.getTheLM().getData(1200007207));
	}

	/** A condition runs left to right: a false term before "&&" ends only that term, not a later "||". */
	@Test
	public void conditionsRunLeftToRight()
	{
		// a=1 is false, yet the later "||c=c" is still evaluated and makes the whole condition
		// true.
		assertTrue(Composite.evalExpression("a=1&&b=2||c=c", null, null));
		// Without an "||", the false first term makes the whole condition false.
		assertFalse(Composite.evalExpression("a=1&&c=c", null, null));
	}
}
