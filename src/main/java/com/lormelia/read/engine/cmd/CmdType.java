/*
 * Command types; each name is written as it stands right after the opening tag.
 */
package com.lormelia.read.engine.cmd;

public enum CmdType 
{
	nomal,
	img,
	font,
	archor,
	line,
	interaction,
	needpay,
	blank,
	paragraph,

}
