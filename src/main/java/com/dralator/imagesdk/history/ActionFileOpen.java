/*
 * Action subclass whose exec does nothing; construction takes no arguments.
 */
package com.dralator.imagesdk.history;

public class ActionFileOpen extends Action{

	public ActionFileOpen() {
	}
	@Override
	public void exec() {
		
	}
}
