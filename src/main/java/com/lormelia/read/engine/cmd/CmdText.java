/*
 * Text command: GetText strips the tag and settings from the raw text, and a non-empty url makes
 * it clickable.
 */
package com.lormelia.read.engine.cmd;

public class CmdText extends CommandBase
{
	
	public CmdText(String cmd)
	{
		super(cmd);
	}
	
	public String url;
	
	public int textType = 0;
	
	public boolean Cilckable()
	{
		return url != null && !url.equals("");
	}
	public String GetText()
	{
		return new String(Command.getContent(text));
	}
}
