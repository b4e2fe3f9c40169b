/*
 * Its one constant, run as a task, blocks on ForegroundMonitor.waitAndCheck.
 */
package unnamed;

enum Priority implements Task
{
	HIGH;

	@Override
	public void execute() throws Exception
	{
		ForegroundMonitor.getInstance().waitAndCheck();
	}
}
