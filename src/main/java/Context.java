/**
 * Holds the clock and stage that elements reach through it; both start as null.
 */
public class Context {

    protected Clock clock = null;

    protected LayerManager stage = null;

    public Context() {
        this.clock = null;
    }


}
