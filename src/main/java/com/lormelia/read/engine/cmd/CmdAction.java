/*
 * Command object for an interaction tag, keeping its raw text unchanged.
 */
package com.lormelia.read.engine.cmd;

public class CmdAction extends CommandBase
{
	public CmdAction(String cmd)
	{
		super(cmd);
	}
}
