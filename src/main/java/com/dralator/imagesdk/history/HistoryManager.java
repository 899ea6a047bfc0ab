package com.dralator.imagesdk.history;

import java.util.Stack;

public class HistoryManager {
	
	/**
	 * Shared by all callers and not synchronized, so it is meant for one thread.
	 */
	public static Stack<Action> historystack = new Stack<Action>();
	
	public HistoryManager() {
	}


	// Replays the stored actions in order up to and including the given one.
	public static void restoreHistory(Action history)
	{
		// Iterates from the bottom of the stack, oldest action first; if the target is absent,
		// every action runs.
		for(Action stackaction : historystack)
		{
			stackaction.exec();
			if(stackaction==history)
				break;
		}
	}
}
