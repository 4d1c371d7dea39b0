/*
 * Holds one recorded ghost run: its name, score, a direction flag and the ordered moves replayed
 * from it.
 */
package unnamed;

public class Ghost
{
	public String name;
	public String score;
	public boolean dir = false;
	public GhostData[] data;

	public Ghost(String name, String score, boolean dir, GhostData[] data)
	{
		this.name = name;
		this.score = score;
		this.dir = dir;
		this.data = data;
	}
	
	public Ghost(){}
}
