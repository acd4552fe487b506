/**
 * The clock held by a Context. No member of it is read yet.
 */
public class Clock {
}
