import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActorLayer implements Comparator {
	
	private SortableVector actors = null;
	private Image buffer = null;
	private boolean doubleBuffered = false;
	private Context owner = null;
	public boolean alwaysDraw = false;
	public boolean drawImage = true;
	
	/**
	* ActorLayer handles the overlay of actors placed
	* into the draw process cycle.
	*/
	public ActorLayer(final Context owner, int initialSize) {
		this.owner = owner;
		// A non-positive size falls back to a capacity of 10.
		if (initialSize <= 0) { initialSize = 10; }
		actors = new SortableVector(initialSize);
	}
	
	/**
	 * Sort key is index * 1000 plus the top edge. Index groups actors and top orders them within a
	 * group, so index 1 at top 50 gives 1050 and sorts after index 0 at top 900. This holds only
	 * while tops differ by less than 1000.
	 */
	public final int compare(final Object obA, final Object obB) {
		final Element a = (Element) obA;
		final Element b = (Element) obB;
		return (a.bounds.top + a.index * 1000) - (b.bounds.top + b.index * 1000);
	}
	
	/**
	* Appends an actor onto the list.
	* @param actor is the actor to be appended.
	*/
	public final void addActor(final Element actor) {
		// Rejected here because a null actor would otherwise fail later, when drawImage calls
		// paint on it.
		if (actor == null) throw new NullPointerException("ActorLayer.addActor cannot take null.");
		this.actors.addElement(actor);
	}
	
	/**
	* Enables double buffering for the Actor Layer.
	* Rendering Actor's collective image to a buffer will then
	* be required. (Saving on drawing Actors more than 1 time
	* in a frame).
	* @param buffer is the region to draw the collective Actor image onto.
	*/
	public final void enableDoubleBuffering(final Image buffer) {
		if (buffer == null) {
			throw new NullPointerException("ActorLayer.enableDoubleBuffering() buffer is null.");
		}
		this.doubleBuffered = true;
		this.buffer = buffer;
	}
	
	/**
	* @return the Actor elementAt(index) from the list of Actors
	* present on the given ActorLayer.
	*/
	public final Element getActor(final int index) {
		return (Element) this.actors.elementAt(index);
	}
	
	/**
	* The normal drawing method if double buffering is not enabled.
	* If buffering is enabled, the collective image will be drawn
	* onto the Region.
	* @param g is the Graphics object to draw onto.
	*/
	public final void paint(final Graphics g) {
		if (this.drawImage == true) {
			// If double buffering is disabled, then 
			// paint the actors directly.
			if (this.doubleBuffered == false) {
				this.drawImage(g);
			}
			else {
				// Else draw the buffered image onto the canvas.
				final LayerManager o = this.owner.stage;
				// The buffer is shown as last rendered; it changes only when paintBuffer is
				// called.
				g.drawImage(
					this.buffer,
					o.offsetX,
					o.offsetY,
					Graphics.TOP|Graphics.LEFT
				);
			}
		}
	}
	
	protected final void drawImage(final Graphics g) {
		final LayerManager o = this.owner.stage;
		Element actor = null;
		for (int i = 0; i < this.getActorCount(); ++i) {
			actor = this.getActor(i);
			// Actors the stage does not contain are skipped unless alwaysDraw is set. List order
			// is draw order, so later actors paint over earlier ones.
			if (this.alwaysDraw || o.containsSprite(actor)) {
				actor.paint(g);
			}
		}
	}
	
	/**
	* The method to use should the buffered image
	* need to be updated with Actor changes.
	*/
	public final void paintBuffer() {
		// Requires enableDoubleBuffering first, since buffer is null until then. Actors are drawn
		// over the buffer's existing contents.
		this.drawImage(this.buffer.getGraphics());
	}
	
	/**
	* @return the number of actors in the list.
	*/
	public final int getActorCount() {
		return this.actors.size();
	}
	
	/**
	* Sorts the actors found in the list on the
	* given ActorLayer. The ActorLayer itself serves
	* as the comparator.
	*/
	public final void sortActors() {
		this.actors.sort(this);
	}
}
// END OF FILE
