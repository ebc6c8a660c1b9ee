package renvolia.mobile.app.ui;

import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * The poll widget of a PollView: one question at a time, live questions and results.
 */
public class ADDPollView extends ADDComposite implements IDevPollView
{
	public ADDPollView(IDevContainer container, int compositeType)
	{
		super(container, compositeType);
	}

	@Override
	public void showLiveQuestion(DAOADTPollQuestion question, boolean alreadyVoted)
	{
		// TODO(impl)
	}

	@Override
	public void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int totalQuestions)
	{
		// TODO(impl)
	}

	@Override
	public DAOADTVote getVote()
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void clearField()
	{
		// TODO(impl)
	}

	@Override
	public Integer[] getLiveVotes()
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void showPollResult(int pollId)
	{
		// TODO(impl)
	}

	@Override
	public String getValue(String key)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public void setValue(String key, String value)
	{
		// TODO(impl)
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

	@Override
	public boolean validateFields()
	{
		// TODO(impl)
		return true;
	}
}
