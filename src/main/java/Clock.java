/**
 * The clock held by a Context. It has no members.
 */
public class Clock {
}
