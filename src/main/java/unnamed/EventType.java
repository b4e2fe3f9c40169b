/*
 * Kinds of event; Event serializes the constant's ordinal, so order matters.
 */
package unnamed;

enum EventType
{
	CUSTOM
}
