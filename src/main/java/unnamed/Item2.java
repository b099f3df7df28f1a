/*
 * Holds an item's name, description and note text with a level, two flags and a category.
 */
package unnamed;

public class Item2 {

	public String name;
	public String description;
	public String note;
	public byte level;
	public boolean isQuest;
	public boolean isUsable;
	public byte category;
}
