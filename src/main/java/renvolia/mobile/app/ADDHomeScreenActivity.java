package renvolia.mobile.app;

/**
 * The screen activity of the home layout (started like ADDScreenActivity, with the registry id
 * in extra "id").
 */
public class ADDHomeScreenActivity extends ADDScreenActivity
{
	// TODO(impl) anything the home screen does differently from ADDScreenActivity
}
