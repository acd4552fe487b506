public class Context {

    protected Clock clock = null;

    protected LayerManager owner = null;

    public Context() {
        this.clock = null;
    }


}
