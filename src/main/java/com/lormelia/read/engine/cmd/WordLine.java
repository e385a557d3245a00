/*
 * Wraps one command line in the command object that matches its opening tag and type name, and
 * keeps the rectangle the line takes on the page. Plain text and tags of any other type become
 * CmdText.
 */
package com.lormelia.read.engine.cmd;

import android.graphics.RectF;

public class WordLine 
{
	
	public WordLine(String command)
	{
		Proceess(command);
	}
	private void Proceess(String p)
	{
		if (p.startsWith(CommandBase.BTag + CmdType.font))
		{
			CmdText text = new CmdText(p);
			cmd = text;
		}
		else if (p.startsWith(CommandBase.BTag + CmdType.img))
		{
			cmd = new CmdImg(p);
		}
		else if (p.startsWith(CommandBase.BTag + CmdType.line))
		{
			cmd = new CmdLine(p);
		}
		else if (p.startsWith(CommandBase.BTag + CmdType.interaction))
		{
			cmd = new CmdAction(p);
		}else if(p.startsWith(CommandBase.BTag + CmdType.blank)){
			cmd = new CmdBlank(p);
		}
		else 
		{
			cmd = new CmdText(p);
		}
	}

	public float left;
	public float top;
	public float right;
	public float bottom;
	
	public void setClipBounds(RectF clipBounds)
	{
		left = clipBounds.left;
		top = clipBounds.top;
		right = clipBounds.right;
		bottom = clipBounds.bottom;
	}
	public RectF getClipBounds()
	{
		return new RectF(left, top, right, bottom);
	}
	
	public CommandBase cmd;
	
	public float getWidth()
	{
		return right - left; 
	}
	public float getHeight()
	{
		return bottom - top; 
	}
	/**
	 * Adds the offset to both top and bottom, so the height stays the same; extraSpace is a shift,
	 * not a target y.
	 */
	public void MoveYTo(float extraSpace) 
	{
		top += extraSpace;
		bottom += extraSpace;
	}
	
}
