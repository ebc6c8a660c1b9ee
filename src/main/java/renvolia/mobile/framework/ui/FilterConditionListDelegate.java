package renvolia.mobile.framework.ui;

import java.util.Vector;

/**
 * Receives the condition values picked in a filter list (position -1 for advanced search).
 */
public interface FilterConditionListDelegate
{
	void filterConditionListSelectedConditionValues(Vector conditionValues, int selectedPos);
}
