package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;

/**
 * A poll composite: one question at a time, live questions and results.
 */
public interface IDevPollView extends IDevComposite
{
	/**
	 * alreadyVoted lets the view show a question the user has already answered differently from an
	 * open one.
	 */
	void showLiveQuestion(DAOADTPollQuestion question, boolean alreadyVoted);
	/**
	 * totalQuestions is the number of questions in the poll, passed with each question; vote is
	 * the answer stored for this question.
	 */
	void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int totalQuestions);
	DAOADTVote getVote();
	void clearField();
	/**
	 * The array holds Integer objects, so an element may be null.
	 */
	Integer[] getLiveVotes();
	void showPollResult(int pollId);
}
