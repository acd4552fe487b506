/**
 * Declares a comparison of two objects that returns an int, for code that orders objects.
 */
public interface Comparator {
    public int compare(Object o1, Object o2);
}
