/*
 * A Form that lists command entries using the command-list style, and passes every key straight to
 * Form.
 */
package unnamed;

public final class CommandList	extends	Form
{
	public final boolean handleKey(int keyCode, int action)
	{
		return super.handleKey(keyCode, action);
	}

	CommandList()
	{
		super(true, Labels.commandList);
	}
}
