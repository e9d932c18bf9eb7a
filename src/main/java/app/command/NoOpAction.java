/*
 * Command whose execute and undo both do nothing.
 */
package app.command;

import undo.Command;

public class NoOpAction implements Command {

    @Override
    public void execute() {
    }

    @Override
    public void undo() {
    }
}
