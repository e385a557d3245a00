/*
 * Command object for line tags; GetLine writes one with the width and color as decimal ints.
 */
package com.lormelia.read.engine.cmd;

public class CmdLine extends CommandBase
{
	public CmdLine(String cmd)
	{
		super(cmd);
	}
	public static String GetLine(int lineWidth,int lineColor)
	{
		return BTag + CmdType.line + STag + "lineWidth=" + lineWidth + STag + "lineColor="+ lineColor + ETag;
	}
	
}
