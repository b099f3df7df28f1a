package unnamed;

/**
 * A quest record held by MissionManager.
 */
public class ItemInfo {
    /** quest id */
    public int id;
    /** 1 active, 2 done */
    public int status;
    public String title;
    public String description;
}
