/*
 * Mutable name, id and value triple; AppSettings fills id and value alike.
 */
package unnamed;

class CodecOption
{
	public String name;
	public int id;
	public int value;

	public CodecOption(String name, int id, int value)
	{
		this.name = name;
		this.id = id;
		this.value = value;
	}
}
