/*
 * Wraps one immutable integer action code, with constants for the pointer actions 0 to 6 and a
 * separate ACTION_FLAG, and turns codes into readable names.
 */
package com.mivelix.decoder;

public class TouchAction
{
	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;
	public static final int CANCEL = 3;
	public static final int OUTSIDE = 4;
	public static final int POINTER_DOWN = 5;
	public static final int POINTER_UP = 6;
	/**
	 * Lies outside 0 to 6, so toString reports it as ACTION_DEFAULT; DecodeFrame marks rebuilt
	 * touches with it.
	 */
	public static final int ACTION_FLAG = 0x10000000;

	public static final String DOWN_NAME = "ACTION_DOWN";
	public static final String UP_NAME = "ACTION_UP";
	public static final String MOVE_NAME = "ACTION_MOVE";
	public static final String CANCEL_NAME = "ACTION_CANCEL";
	public static final String OUTSIDE_NAME = "ACTION_OUTSIDE";
	public static final String POINTER_DOWN_NAME = "ACTION_POINTER_DOWN";
	public static final String POINTER_UP_NAME = "ACTION_POINTER_UP";
	public static final String DEFAULT_NAME = "ACTION_DEFAULT";

	public final int action;

	public TouchAction(int action)
	{
		this.action = action;
	}

	public TouchAction copy()
	{
		return new TouchAction(action);
	}

	/**
	 * Exact equality: a code with extra bits such as ACTION_FLAG set does not match the plain
	 * action.
	 */
	public boolean matches(int otherAction)
	{
		return (this.action == otherAction);
	}

	@Override
	public String toString()
	{
		String val;
		switch (action)
		{
		case DOWN:
			val = DOWN_NAME;
			break;
		case UP:
			val = UP_NAME;
			break;
		case MOVE:
			val = MOVE_NAME;
			break;
		case CANCEL:
			val = CANCEL_NAME;
			break;
		case OUTSIDE:
			val = OUTSIDE_NAME;
			break;
		case POINTER_DOWN:
			val = POINTER_DOWN_NAME;
			break;
		case POINTER_UP:
			val = POINTER_UP_NAME;
			break;
		default:
			val = DEFAULT_NAME;
			break;
		}
		return val;
	}
}
