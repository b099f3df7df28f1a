/*
 * Groups public int, String and short arrays with a count that starts at zero.
 */
package unnamed;

public class DataTable {

	public int[] values;
	public String[] names;
	/**数据*/
	public short[] shorts;
	/**数量*/
	public int count = 0; 
}
