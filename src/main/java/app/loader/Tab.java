package app.loader;

import java.util.ArrayList;

/**
 * The list of one tab and the index of its first shown item.
 */
public class Tab {
	public ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Set back to 0 for every tab by SexyToggleListener.reload.
	 */
	public int offset = 0;
}
