/*
 * Sorts the vector's own backing array in place by quicksort with a caller-supplied Comparator,
 * and swaps two stored elements by index.
 */
import java.util.Vector;

public class SortableVector extends Vector {
	public SortableVector(final int initialCapacity) {
		super(initialCapacity);
	}
	
	public SortableVector() {
		super();
	}
	
	private void quickSort(int L, int R, final Comparator c) {
		int i, j, p;
		
		while (true) {
			i = L;
			j = R;
			// The pivot is referenced by index, so when a swap moves it, p follows it to keep
			// comparing against the same element.
			p = (L + R) >> 1;

			// Partition around the middle element, tracking its index
			// when it gets swapped.
			do {
				while (c.compare(this.elementData[i], this.elementData[p]) < 0) ++i;
				while (c.compare(this.elementData[j], this.elementData[p]) > 0) --j;
				if (i <= j) {
					this.swap(i, j);
					if (p == i) p = j;
					else if (p == j) p = i;
					++i;
					--j;
				}
			} while (i <= j);
			
			// The left part recurses, and the right part is handled by the next loop pass.
			if (L < j) quickSort(L, j, c);
			L = i;
			if (i >= R) return;
		}
	}
	
	public final void sort(final Comparator c) {
		if (this.size() > 1) {
			quickSort(0, this.size()-1, c);
		}
	}
	
	public final void swap(final int p, final int q) {
		final int n = this.elementCount;
		// Checks against elementCount, not array capacity.
		if( n == 0 || p >= n || p < 0 || q >= n || q < 0 ) {
			throw new IndexOutOfBoundsException("SortableVector.swap() out of bounds.");
		}
		final Object temp = this.elementData[p];
		this.elementData[p] = this.elementData[q];
		this.elementData[q] = temp;
	}
}
// END OF FILE
