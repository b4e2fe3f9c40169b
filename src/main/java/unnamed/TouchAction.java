/*
 * The three touch steps a TouchRecord stores and writes out by name.
 */
package unnamed;

enum TouchAction
{
	DOWN,
	UP,
	MOVE
}
