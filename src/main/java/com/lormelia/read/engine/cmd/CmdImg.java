/*
 * Command object for image tags, plus a builder that writes a new image tag around a url.
 */
package com.lormelia.read.engine.cmd;

public class CmdImg extends CommandBase
{
	public CmdImg(String cmd)
	{
		super(cmd);
	}
	public static CharSequence GetImg(String url) 
	{
		return BTag + CmdType.img + STag + url + ETag; 
	}
}
