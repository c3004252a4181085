/*
 * Builds the map components around one shared Rect and MapPin and a NavigationState, which is
 * handed to the command handler, the painter, the event router and the canvas. The constructor
 * also starts the event router on its own thread. The public methods forward zoom, scroll, marker,
 * listener and settings calls to those objects. refresh hands the resource loader to the canvas,
 * the state and the command handler.
 */
package unnamed;

public final class RenderEngine {

    public final MapCanvas view;
    
    private final MapView scheduler;
    
    // Event thread.
    public final NavigationController runner;

	private final RouteCommandHandler actionMenu;

    public final Controller painter;
    private final ResourceLoader resources;
    
    public RenderEngine(ResourceLoader resources) {
        this.resources = resources;
        
        // Initialize map engine here.
        Rect context = new Rect();
        MapPin viewport = new MapPin(context);

        scheduler = new NavigationState(viewport, context);
        
        actionMenu = new RouteCommandHandler(scheduler, viewport);
        
        // Initialize screen painter.
        painter = new Controller(scheduler);
        
        // Initialize receiver / event router, and start it.
        runner = new NavigationController(scheduler, actionMenu, painter);
        
        Thread eventThread = new Thread(runner);
        eventThread.start();
        // The priority is raised only after start, so the event thread may briefly run at the
        // default priority first.
        eventThread.setPriority(Thread.MAX_PRIORITY);
        

        // Initialize MapCanvas.
        view = new MapCanvas(viewport, actionMenu, runner, scheduler, painter);

    }
    
    public final void refresh() {
        view.setMap(resources);
        scheduler.start(resources);
        actionMenu.loadLabels(resources);
    }
    
	/**
	 * The two zoom setters differ only in the boolean passed to setZoom.
	 */
	public final void setScale(byte scale) {
		scheduler.setZoom(scale, false);
	}
	
	public final void setScaleAnimated(byte scale) {
		scheduler.setZoom(scale, true);
	}
	
	public final void moveTo(int latitude, int longitude) {
		scheduler.scrollTo(latitude, longitude, true);
	}

	public final void jumpTo(int latitude, int longitude) {
		// Unlike moveTo, this updates MapProjection state first and passes false for the third
		// argument.
		MapProjection.advanceState(latitude, longitude);
        scheduler.scrollTo(latitude, longitude, false);
	}

	/**
	 * The marker is always added and the view always repainted; only when moveTo is set is
	 * painting paused, the map re-centred on the marker and zoom reset to level 0.
	 */
	public final void updateView(int latitude, int longitude, int kind, boolean moveTo) {
		scheduler.addMarker(latitude, longitude, kind);
		if (moveTo) {
			painter.pauseAll();
			scheduler.scrollTo(latitude, longitude, false);
			scheduler.setZoom((byte) 0, false);
		}
    	view.repaint();    	
	}

	public final void removeMarkers(int kind) {
		scheduler.removeMarkers(kind);
	}

	/**
	 * One listener is set on all three parts, so the command handler, event router and state
	 * report to the same screen.
	 */
	public final void setListener(MapScreen listener) {
		actionMenu.host = listener;
		runner.view = listener;
		scheduler.screen = listener;
	}
	
	public final void flush() {
		scheduler.onHide();
	}
	
	// Return current level.
	public final byte getScale() {
		return scheduler.zoom;
	}
	
	// Return a cursor at the centre of the map view.
	public final Cursor centerPosition() {
		return scheduler.createCursor(false);
	}

	// Apply new location settings.
	public final void applySettings() {
		// Takes the route request held by the AppState singleton at call time and queues it on the
		// map state.
		RouteRecord settings = AppState.getInstance().routeRequest;

		scheduler.enqueue(settings);
	}
}
