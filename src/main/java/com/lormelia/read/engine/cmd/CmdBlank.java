/*
 * Command object for a blank tag; it only keeps the raw text.
 */
package com.lormelia.read.engine.cmd;

public class CmdBlank extends CommandBase {

    public CmdBlank(String cmd) {
        super(cmd);
    }
}
