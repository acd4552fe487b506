/**
 * A marker interface.
 */
public interface Marker {

  
}
