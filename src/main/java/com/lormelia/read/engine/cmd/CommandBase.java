/*
 * Shared base for all commands: the tag marker strings and the raw command text each command
 * holds.
 */
package com.lormelia.read.engine.cmd;

public class CommandBase
{
	public static final String Interaction = "interaction";
	public static final String BTag = "┣╋";
	public static final String ETag = "╋┫";
	public static final String STag = "┃";
	public CommandBase(String text)
	{
		this.text = text;
	}
	
	public String text;
}
