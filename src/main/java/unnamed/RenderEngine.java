package unnamed;

public final class RenderEngine {

    public final MapCanvas view;
    
    private final MapController scheduler;
    
    // Event thread.
    private final KeyController runner;

	private final SettingsMenu cache;

    public final Painter painter;
    private final ResourceLoader host;
    
    public RenderEngine(ResourceLoader handlers) {
        host = handlers;
        
        // Initialize map engine here.
        TileView context = new TileView();
        // Construction order matters: later components take the scheduler, viewport and painter
        // built before them.
        MapViewport viewport = new MapViewport(context);

        scheduler = new MapTileLayer(viewport, context);
        
        cache = new SettingsMenu(scheduler, viewport);
        
        // Initialize screen painter.
        painter = new Painter(scheduler);
        
        // Initialize receiver / event router, and start it.
        runner = new KeyController(scheduler, cache, painter);
        
        Thread eventThread = new Thread(runner);
        eventThread.start();
        // The priority is raised after start, so the runnable may already be running at the
        // default priority.
        eventThread.setPriority(Thread.MAX_PRIORITY);
        

        // Initialize MapCanvas.
        view = new MapCanvas(viewport, cache, runner, scheduler, painter);

        // Hand the canvas value to the viewport.
        viewport.setDelta(view.delta);
    }
    
    public final void refresh() {
        view.setPage(host);
        scheduler.start2(host);
        cache.buildMenu(host);
    }
    
	public final void setScale(byte scale) {
		scheduler.setLevel(scale, false);
	}
	
	public final void setScaleAnimated(byte scale) {
		scheduler.setLevel(scale, true);
	}
	
	public final void moveTo(int latitude, int longitude) {
		scheduler.moveTo(latitude, longitude, true, false);
	}

	public final void jumpTo(int latitude, int longitude) {
		// Unlike moveTo, this updates TileMath state first and passes false for the third
		// argument.
		TileMath.advanceState(latitude, longitude);
        scheduler.moveTo(latitude, longitude, false, false);
	}

	public final void updateView(int latitude, int longitude, int markIndex, boolean moveTo) {
		scheduler.addMarker(latitude, longitude, markIndex);
		// The marker is always added. Moving also resets the painter and sets level 0.
		if (moveTo) {
			painter.reset();
			scheduler.moveTo(latitude, longitude, false, false);
			scheduler.setLevel((byte) 0, false);
		}
    	view.repaint();    	
	}

	public final void setSelection(int landmarkIndex) {
		scheduler.removeMarkers(landmarkIndex);
	}

	public final void setListener(SettingsScreen listener) {
		// The same listener goes to all three components.
		cache.navigator = listener;
		runner.screen = listener;
		scheduler.cursor = listener;
	}
	
	public final void flush() {
		scheduler.onUpdate();
	}
	
	// Return current level.
	public final byte getScale() {
		return scheduler.level;
	}
	
	// Return currently rendered tiles.
	public final Panel currentPage() {        
		return scheduler.buildPanel(false);
	}

	// Apply new location settings.
	public final void applySettings() {
		RouteRecord settings = Settings.getInstance().route; 

		scheduler.forward(settings);
	}
}
