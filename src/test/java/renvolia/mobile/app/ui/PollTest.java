/*
 * Walks survey 800001 through its three questions with the answer helper: one choice on question
 * 1, two on question 2, and text on question 3. The helper checks that both choices survive
 * Previous and Next. A signed-in submit must show a thank-you toast and leave four QnResult rows
 * on the server, and a guest submit is refused and stays on question 3. With GlobalConfig 2814 set
 * to 0, a comment row inserted on the server must come back at question 3.
 */
package renvolia.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.Journeys;

/** The congress survey (poll 800001: one choice, several choices, a comment), sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class PollTest extends ServerTest
{
	/**
	 * The view found by text is cast to CompoundButton, so the option must be a radio button or
	 * check box; performClick toggles it as a tap would.
	 */
	private static void tick(View root, String option)
	{
		((CompoundButton) Screens.find(root, option)).performClick();
	}

	/** Answers the three questions; the last screen offers Submit. */
	private static View answer(ADDScreenActivity survey)
	{
		View root = survey.getWindow().getDecorView();
		assertNotNull(Screens.find(root, "Question 1 of 3"));
		tick(root, "E-mail");
		assertTrue(Screens.tap(survey, "Next"));
		assertNotNull(Screens.find(root, "Question 2 of 3"));
		tick(root, "Tuesday");
		tick(root, "Thursday");
		// Going back and then forward checks that answers are kept per question: E-mail on page
		// one and Thursday on page two.
		assertTrue(Screens.tap(survey, "Previous"));
		assertTrue(((CompoundButton) Screens.find(root, "E-mail")).isChecked());
		assertTrue(Screens.tap(survey, "Next"));
		assertTrue(((CompoundButton) Screens.find(root, "Thursday")).isChecked());
		assertTrue(Screens.tap(survey, "Next"));
		assertNotNull(Screens.find(root, "Question 3 of 3"));
		// The first EditText on the page is taken as the comment box.
		Screens.all(root, EditText.class).get(0).setText("Well organised");
		return root;
	}

	@Test
	public void surveyGoesThroughItsQuestionsAndIsSubmitted() throws Exception
	{
		ADDScreenActivity home = Journeys.eventHome("ada@example.org", "ada-secret");
		assertTrue(Screens.tap(home, "Congress survey"));
		ADDScreenActivity survey = Screens.next(20000);
		View root = answer(survey);
		assertTrue(Screens.tap(survey, "Submit"));

		assertTrue(TestHost.waitFor(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Rows are ordered by question, then option. IFNULL keeps rows whose cIsDeleted is null
		// and drops rows marked deleted.
		try (Statement sql = server.db().createStatement();
				ResultSet votes = sql.executeQuery("SELECT cQuestion, cOption, cOptionData FROM EV42.QnResult "
						+ "WHERE cAttendeeId = 501 AND IFNULL(cIsDeleted, 0) = 0 ORDER BY cQuestion, cOption"))
		{
			StringBuilder sb = new StringBuilder();
			while (votes.next())
				sb.append(votes.getInt(1)).append('/').append(votes.getInt(2)).append('/').append(votes.getString(3)).append(' ');
			// Each row prints as question/option/data. Question 8101 chose option 2 and 8102 chose
			// options 1 and 3. The free-text 8103 uses option -1 with the comment as its data. A
			// SQL NULL read by getString appends the word null.
			assertEquals("8101/2/null 8102/1/null 8102/3/null 8103/-1/Well organised ", sb.toString());
		}
		// the results replace the questions
		assertTrue(TestHost.waitFor(() -> Screens.find(root, "Congress survey") != null, 10000));
	}

	/** Kept on the device (not work-connected), a stored comment comes back at its question though the first has no answer. */
	@Test
	public void storedAnswerComesBackAtItsQuestion() throws Exception
	{
		try (Statement sql = server.db().createStatement())
		{
			// Config 2814 is set to 0 on the server before the event is opened.
			sql.executeUpdate("UPDATE EV42.GlobalConfig SET cValue = '0' WHERE cGlobalConfigID = '2814'");
			// The inserted row is for question 8103 with option -1, poll '800001' and attendee
			// 501, the same shape the submit test expects for a comment.
			sql.executeUpdate("INSERT INTO EV42.QnResult VALUES (1, 'L1', 900, 8103, -1, 'Well organised', 23009, '800001', 'R1', 0, 0, 0, 501, 0)");
		}
		ADDScreenActivity survey = Journeys.open(Journeys.eventHome("ada@example.org", "ada-secret"), "Congress survey");
		View root = survey.getWindow().getDecorView();
		tick(root, "E-mail");
		assertTrue(Screens.tap(survey, "Next"));
		tick(root, "Tuesday");
		assertTrue(Screens.tap(survey, "Next"));
		assertNotNull(Screens.find(root, "Question 3 of 3"));
		// Nothing was stored for questions 1 and 2, yet the stored comment must still be filled in
		// at question 3.
		assertEquals("Well organised", Screens.all(root, EditText.class).get(0).getText().toString());
	}

	@Test
	public void surveyIsRefusedWhenNotSignedIn()
	{
		ADDScreenActivity home = Journeys.eventHome(null, null);
		assertTrue(Screens.tap(home, "Congress survey"));
		ADDScreenActivity survey = Screens.next(20000);
		View root = answer(survey);
		assertTrue(Screens.tap(survey, "Submit"));

		assertTrue(TestHost.waitFor(() -> "Please log in to submit your feedback.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Still being on question 3 shows that the refused submit kept the survey where it was.
		assertNotNull(Screens.find(root, "Question 3 of 3"));
	}
}
