/*
 * One unit of background work; TaskExecutor catches and reports anything its execute throws.
 */
package unnamed;

interface Task
{
	void execute() throws Exception;
}
