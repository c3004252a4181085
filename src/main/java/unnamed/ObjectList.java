/*
 * Keeps objects in an array that doubles when full, with count marking how many leading slots are
 * in use; every check and copy is bounded by count rather than by the array length. Removal shifts
 * later elements left and nulls the freed slot.
 */
package unnamed;

/**
 * A growable array list; count is the number of elements held.
 */
public final class ObjectList {

	public int count;
	private Object[] data;

	public ObjectList() {
		this(10);
	}

	public ObjectList(int capacity) {
		// A capacity of zero or less becomes 1, since grow doubles the length and a length of 0
		// would never grow.
		data = new Object[capacity > 0 ? capacity : 1];
	}

	private void grow() {
		if (count == data.length) {
			// The array grows only when full: a length of 10 holding 10 elements becomes 20.
			Object[] bigger = new Object[data.length * 2];
			System.arraycopy(data, 0, bigger, 0, count);
			data = bigger;
		}
	}

	public final void add(Object o) {
		grow();
		data[count++] = o;
	}

	public final void insert(int index, Object o) {
		if (index < 0 || index > count) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		grow();
		// An index equal to count is allowed and appends, copying nothing.
		System.arraycopy(data, index, data, index + 1, count - index);
		data[index] = o;
		count++;
	}

	public final Object get(int index) {
		if (index < 0 || index >= count) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return data[index];
	}

	public final void set(int index, Object o) {
		if (index < 0 || index >= count) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		data[index] = o;
	}

	public final Object remove(int index) {
		Object o = get(index);
		System.arraycopy(data, index + 1, data, index, count - index - 1);
		data[--count] = null;
		return o;
	}

	public final boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	public final int indexOf(Object o) {
		for (int i = 0; i < count; i++) {
			// Null matches null slots; otherwise equals decides, and the first match wins.
			if (o == null ? data[i] == null : o.equals(data[i])) {
				return i;
			}
		}
		return -1;
	}

	public final boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	public final void clear() {
		for (int i = 0; i < count; i++) {
			data[i] = null;
		}
		count = 0;
	}

	/**
	 * Copies the elements into the given array, which must hold count elements, and returns it.
	 */
	public final Object[] toArray(Object[] target) {
		copyInto(target);
		return target;
	}

	public final void copyInto(Object[] target) {
		// Throws if the target has fewer than count slots.
		System.arraycopy(data, 0, target, 0, count);
	}
}
