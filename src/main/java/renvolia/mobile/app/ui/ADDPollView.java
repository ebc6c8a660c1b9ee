package renvolia.mobile.app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.IRunnable;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.ThreadMgr;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * The poll widget of a PollView: one question at a time, live questions and results.
 *
 * A question shows "Question N of M", its text, its options (radio buttons, or check boxes for
 * selection type 2) and a comment box for question types 2 and 3. The answer is read back into
 * the vote the question was shown with: a single choice as OptionId (comment boxes -1), the
 * comment as Data; a multiple choice as one child vote per option in RecordList (unticked stored
 * ones marked deleted, the comment as a child with OptionId -1). PollView adds the Next,
 * Previous and Submit buttons below.
 */
public class ADDPollView extends ADDComposite implements IDevPollView
{
	private static final String POLLSELECT = "SELECT Json FROM Poll WHERE Id = ?";
	/**
	 * Counts non-deleted rows per question and option pair; a null cIsDeleted counts as not
	 * deleted.
	 */
	private static final String RESULTSELECT = "SELECT cQuestion, cOption, COUNT(*) FROM QnResult WHERE cQnr = ? AND IFNULL(cIsDeleted, 0) = 0 GROUP BY cQuestion, cOption";

	private DAOADTPollQuestion _question;
	private DAOADTVote _vote;
	// the option controls, index for index with _question.Options
	private Vector _optionViews = new Vector();
	private EditText _comment;
	// question keys in the order first shown; PollView moves one question at a time from the
	// first, so a key's index is its question number
	private Vector _shownQuestions = new Vector();

	public ADDPollView(IDevContainer container, int compositeType)
	{
		super(container, compositeType);
	}

	@Override
	public void showLiveQuestion(DAOADTPollQuestion question, boolean alreadyVoted)
	{
		// Must clear first: addOptions appends to _optionViews, whose index must match the
		// question's Options.
		clearField();
		_question = question;

		LinearLayout box = questionBox(question.Text);
		addOptions(box, question, null);
		// a vote already given cannot be changed
		for (int i = 0; i < _optionViews.size(); i++)
			((View) _optionViews.elementAt(i)).setEnabled(!alreadyVoted);
		_panel.add(box);
	}

	@Override
	public void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int totalQuestions)
	{
		clearField();
		_question = question;
		_vote = vote;

		// Id, type and instance together, e.g. "7/3/40", so the same question on another instance
		// gets its own number.
		String key = question.Id + "/" + question.ObjectType + "/" + question.InstanceId;
		// A question shown before keeps its number when PollView goes back; index 2 shows as
		// "Question 3 of M".
		int number = _shownQuestions.indexOf(key);
		if (number < 0)
		{
			_shownQuestions.addElement(key);
			number = _shownQuestions.size() - 1;
		}

		LinearLayout box = questionBox(question.Text);
		TextView counter = new TextView(_activity);
		counter.setText("Question " + (number + 1) + " of " + totalQuestions);
		counter.setTextColor(_themeColors.getColor("THEME_GRAY"));
		// Index 0 puts the counter above the question text.
		box.addView(counter, 0);

		// Type 3 is a comment only, so _optionViews stays empty.
		if (question.Type != 3)
			addOptions(box, question, vote);

		if (question.Type == 2 || question.Type == 3)
		{
			_comment = new EditText(_activity);
			_comment.setHint("Comment");
			_comment.setMinLines(3);
			// Must match getVote: a multiple choice keeps its comment in the child with OptionId
			// -1, and any other question keeps it in the vote itself.
			DAOADTVote commentVote = (question.SelectionType == 2 && question.Type != 3) ? child(vote, -1) : vote;
			if (commentVote != null && commentVote.Data != null)
				_comment.setText(commentVote.Data);
			// Added after the stored text is set, so loading it does not reach the listener.
			_comment.addTextChangedListener(textChangeListener);
			box.addView(_comment);
		}
		_panel.add(box);
	}

	private LinearLayout questionBox(String text)
	{
		LinearLayout box = new LinearLayout(_activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(20, 20, 20, 20);
		TextView questionText = new TextView(_activity);
		questionText.setText(text);
		questionText.setTypeface(null, Typeface.BOLD);
		questionText.setTextColor(_themeColors.getColor("TEXT_COLOR"));
		box.addView(questionText);
		return box;
	}

	/** Check boxes for selection type 2, otherwise a radio group; ticked as the vote says. */
	private void addOptions(LinearLayout box, DAOADTPollQuestion question, DAOADTVote vote)
	{
		// Null options give no controls, and getVote then reads none.
		if (question.Options == null)
			return;
		RadioGroup group = null;
		if (question.SelectionType != 2)
		{
			group = new RadioGroup(_activity);
			box.addView(group);
		}
		for (int i = 0; i < question.Options.length; i++)
		{
			CompoundButton option;
			boolean checked;
			if (group == null)
			{
				option = new CheckBox(_activity);
				DAOADTVote chosen = child(vote, question.Options[i].Id);
				// A stored child counts as ticked only while it is not marked deleted.
				checked = chosen != null && chosen.IsDeleted == 0;
			}
			else
			{
				option = new RadioButton(_activity);
				// RadioGroup keeps track of the checked button by view id, so each button needs
				// its own.
				option.setId(View.generateViewId());
				checked = vote != null && vote.OptionId == question.Options[i].Id;
			}
			option.setText(question.Options[i].Text);
			if (group == null)
				box.addView(option);
			else
				group.addView(option);
			option.setChecked(checked);
			// set after the stored answer, so only the user's ticks make the poll dirty
			option.setOnCheckedChangeListener(checkboxListener);
			_optionViews.addElement(option);
		}
	}

	/** The child vote of a multiple choice for an option, or null. */
	private static DAOADTVote child(DAOADTVote vote, int optionId)
	{
		// Live questions pass no vote, which gives null for every option.
		if (vote == null || vote.RecordList == null)
			return null;
		for (int i = 0; i < vote.RecordList.size(); i++)
		{
			DAOADTVote c = (DAOADTVote) vote.RecordList.elementAt(i);
			if (c.OptionId == optionId)
				return c;
		}
		return null;
	}

	private DAOADTVote newChild(int optionId)
	{
		DAOADTVote c = new DAOADTVote();
		// Relies on _vote, which only showQuestion sets; after showLiveQuestion it is null.
		c.QuestionId = _vote.QuestionId;
		c.OptionId = optionId;
		c.ObjectType = _vote.ObjectType;
		c.InstanceId = _vote.InstanceId;
		return c;
	}

	private boolean isChecked(int option)
	{
		return ((CompoundButton) _optionViews.elementAt(option)).isChecked();
	}

	@Override
	public DAOADTVote getVote()
	{
		// Null when the question has no comment box.
		String comment = (_comment != null) ? _comment.getText().toString() : null;

		if (_question.SelectionType == 2 && _question.Type != 3)
		{
			Vector records = new Vector();
			for (int i = 0; i < _optionViews.size(); i++)
			{
				DAOADTVote c = child(_vote, _question.Options[i].Id);
				if (isChecked(i))
				{
					if (c == null)
						c = newChild(_question.Options[i].Id);
					c.IsDeleted = 0;
					records.addElement(c);
				}
				else if (c != null && c.Id != null)
				{
					// a stored tick that was taken away
					c.IsDeleted = 1;
					records.addElement(c);
				}
			}
			if (comment != null)
			{
				DAOADTVote c = child(_vote, -1);
				// An empty comment makes no new child; a stored one is marked deleted instead.
				if (c == null && comment.length() > 0)
					c = newChild(-1);
				if (c != null)
				{
					c.Data = comment;
					c.IsDeleted = (comment.length() > 0) ? 0 : 1;
					records.addElement(c);
				}
				_vote.OptionId = -1;
				_vote.Data = comment;
			}
			// Replacing the list drops any unticked child that was never stored.
			_vote.RecordList = records;
			return _vote;
		}

		int optionId = 0;
		for (int i = 0; i < _optionViews.size(); i++)
		{
			// Only one radio can be checked; with none checked the vote is 0.
			if (isChecked(i))
				optionId = _question.Options[i].Id;
		}
		// Comment-only questions always get -1.
		_vote.OptionId = (_question.Type == 3) ? -1 : optionId;
		if (comment != null)
			_vote.Data = comment;
		return _vote;
	}

	@Override
	public void clearField()
	{
		// also drops the action panel PollView added below the last question
		_panel.removeAll();
		_question = null;
		_vote = null;
		_optionViews.removeAllElements();
		_comment = null;
	}

	@Override
	public Integer[] getLiveVotes()
	{
		// With no question shown there are no controls, so this gives an empty array.
		Vector chosen = new Vector();
		for (int i = 0; i < _optionViews.size(); i++)
		{
			if (isChecked(i))
				chosen.addElement(Integer.valueOf(_question.Options[i].Id));
		}
		Integer[] options = new Integer[chosen.size()];
		chosen.copyInto(options);
		return options;
	}

	/**
	 * The number of stored answers per option, from the local QnResult rows of the poll's
	 * questionnaire, read off the UI thread.
	 */
	@Override
	public void showPollResult(final int pollId)
	{
		clearField();
		final int eventId = _composite.GetLayout().getEventId();
		ThreadMgr.Execute(false, null, new INotify() {
			@Override
			public void Notify(ExecutionContext ec, Response resp)
			{
				Object[] result = (Object[]) resp.getRetObject();
				// Null when the poll is not stored locally or its JSON fails to parse; nothing is
				// shown then.
				if (result != null)
					addResults((DAOADTPoll) result[0], (Hashtable) result[1]);
			}
		}, new IRunnable() {
			@Override
			public Response Run()
			{
				DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(POLLSELECT, new String[] { Integer.toString(pollId) }, eventId);
				if (rows.RecordList == null || rows.RecordList.size() == 0)
					return new Response(new ErrorObject(0, ""), null);
				DAOADTPoll poll = new DAOADTPoll();
				try
				{
					poll.fromJSON(new JSONObject(value(rows, 0, 0)));
				}
				catch (Exception e)
				{
					return new Response(new ErrorObject(-1, e.toString()), null);
				}

				Hashtable counts = new Hashtable();
				rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(RESULTSELECT, new String[] { Integer.toString(poll.QnrId) }, eventId);
				for (int i = 0; rows.RecordList != null && i < rows.RecordList.size(); i++)
					counts.put(value(rows, i, 0) + "/" + value(rows, i, 1), value(rows, i, 2));
				return new Response(new ErrorObject(0, ""), new Object[] { poll, counts });
			}
		});
	}

	private static String value(DAOInstanceData rows, int row, int column)
	{
		// The column index follows the SELECT's column order.
		return ((DAOPropertyData) ((DAOInstanceData) rows.RecordList.elementAt(row)).DataList.elementAt(column)).Value;
	}

	private void addResults(DAOADTPoll poll, Hashtable counts)
	{
		LinearLayout box = questionBox(poll.Name);
		for (int q = 0; poll.Questions != null && q < poll.Questions.length; q++)
		{
			DAOADTPollQuestion question = poll.Questions[q];
			// Questions without options have nothing to count.
			if (question.Options == null || question.Options.length == 0)
				continue;
			TextView questionText = new TextView(_activity);
			questionText.setText(question.Text);
			questionText.setTypeface(null, Typeface.BOLD);
			questionText.setPadding(0, 20, 0, 5);
			box.addView(questionText);
			for (int o = 0; o < question.Options.length; o++)
			{
				String count = (String) counts.get(question.Id + "/" + question.Options[o].Id);
				TextView line = new TextView(_activity);
				// A missing key means no stored answer, shown as 0.
				line.setText(question.Options[o].Text + ": " + (count == null ? "0" : count));
				box.addView(line);
			}
		}
		_panel.add(box);
	}

	/** A poll has no keyed values. */
	@Override
	public String getValue(String key)
	{
		return null;
	}

	@Override
	public void setValue(String key, String value)
	{
	}

	@Override
	public boolean isDirty()
	{
		return this.dirty;
	}

	@Override
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/** The answers are checked by PollView.validateVote. */
	@Override
	public boolean validateFields()
	{
		return true;
	}
}
