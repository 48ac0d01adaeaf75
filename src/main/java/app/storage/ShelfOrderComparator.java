/*
 * Orders group-view elements by the key dispOrder*1000 + volNum, ascending when mode is 0 and
 * descending otherwise. For example, dispOrder 2 vol 15 gives 2015 and dispOrder 3 vol 1 gives
 * 3001, so ascending order puts the first one earlier. Volume numbers below 1000 keep each
 * dispOrder block apart.
 */
package app.storage;

import java.util.Comparator;

import jp.telbevo.reader.shelf.GroupViewContentsArrayElement;

public final class ShelfOrderComparator implements Comparator {
	public final BookDatabase owner;
	public final int mode;

	public ShelfOrderComparator(BookDatabase owner,int mode){
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		GroupViewContentsArrayElement target = (GroupViewContentsArrayElement) obj1;
		int index1 = target.getDispOrder()*1000 + target.getVolNum();
		target = (GroupViewContentsArrayElement) obj2;
		int index2 = target.getDispOrder()*1000 + target.getVolNum();

		// 0:昇順 それ以外:降順
		if (mode == 0) {
			if (index1 >= index2) {
				if (index1 > index2)
					return 1;
				return 0;
			} else {
				return -1;
			}
		} else {
			if (index1 <= index2) {
				if (index1 < index2)
					return 1;
				return 0;
			} else {
				return -1;
			}
		}
	}
}
