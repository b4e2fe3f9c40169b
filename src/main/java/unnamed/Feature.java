/*
 * Optional features, matched by constant name against the server's features list.
 */
package unnamed;

enum Feature
{
	LOGCAT
}
