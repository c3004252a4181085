/*
 * Turns GpsTracker status into a moveState code and keeps the map view on the current fix. refresh
 * runs updateState, which reads the shared tracker and may set the view's target, zoom and scroll,
 * then repaints. step and the pause and resume methods flip the autoStep and waiting flags, which
 * decide whether updateState scrolls and picks a zoom. attachGame must run before step, which
 * reads appState.
 */
package unnamed;

public final class Controller implements Refreshable {
    private final MapView view;
    private final GpsTracker tracker;
    private AppState appState;
    public boolean autoStep;
    public boolean waiting;
    /**
     * Starts at 4, the same value updateState sets for tracker status 0, 3, 4 and 5.
     */
    public int moveState;
    public int targetIndex;

    public Controller(MapView view) {
        this.view = view;
        this.tracker = GpsTracker.getInstance();
        moveState = 4;
        autoStep = true;
        waiting = true;
    }

    public final void attachGame() {
        appState = AppState.getInstance();
    }

    /**
     * Toggles between both flags true and both flags false. When waiting is true it clears both
     * and returns false; otherwise it sets both and returns true. Either way GPS following is
     * turned off and the runner's menu state is set to 1.
     */
    public final boolean step() {
        if (waiting) {
            pauseAll();
            view.setFollowGps(false);
            appState.map.runner.setMenuState(1);
            return false;

        }
        resumeAll();
        view.setFollowGps(false);
        appState.map.runner.setMenuState(1);
        return true;

    }

    /**
     * Clears only waiting, so autoStep stays on: the map keeps scrolling to each fix, but zoom is
     * no longer picked from speed.
     */
    public final void suspendIfAuto() {
        if (autoStep) {
            waiting = false;
        }
    }

    public final void pauseAll() {
        autoStep = false;
        waiting = false;
    }

    public final void resumeAll() {
        autoStep = true;
        waiting = true;
    }

    @Override // unnamed.Refreshable
    public final void refresh() {
        updateState();
        view.repaintMap();
    }

    private void updateState() {
        // With the receiver inactive, moveState and the view keep their last values.
        if (!tracker.isReceiverActive()) {
            return;
        }

        switch (tracker.status) {
            case 0:
            case 3:
            case 4:
            case 5:
                moveState = 4;
                return;

            case 2: {
                if (tracker.running) {
                    moveState = 13;
                } else {
                    short heading = tracker.fixType;
                    short timeout = tracker.dilution;

                    // Example: fixType 3 with dilution 50 gives 6, and with dilution 15 gives 7.
                    // fixType 2 gives 5 whatever the dilution.
                    if ((heading <= 2) || (timeout > 100)) {
                        moveState = 5;
                    } else if (timeout < 20) {
                        moveState = 7;
                    } else {
                        moveState = 6;
                    }
                }

                if (tracker.hasValidFix()) {
                    view.setTarget(tracker.latitude, tracker.longitude);
                    int targetX = view.targetX;
                    int targetY = view.targetY;

                    targetIndex = tracker.course;

                    // While following GPS, the view is scrolled here only if its last fit failed.
                    if (view.followGps) {
                        if (view.fitFailed) {
                            view.scrollTo(targetX, targetY, true);
                        }

                    } else {
                        if (autoStep) {
                            if (waiting) {
                                byte zoom = view.zoom;

                                // pick zoom 2 or 3 from the speed, with some hysteresis
                                if ((zoom < 2) || (zoom > 3)) {
                                    if (tracker.speed < 38) {
                                        zoom = (byte) 2;
                                    } else {
                                        zoom = (byte) 3;
                                    }
                                } else {
                                    // Example: at zoom 2 a speed of 40 keeps zoom 2, since the
                                    // step up needs 43. At zoom 3 a speed of 35 keeps zoom 3,
                                    // since the step down needs 32 or less.
                                    if ((zoom == 2) && (tracker.speed >= 43)) {
                                        zoom = (byte) 3;
                                    } else if ((zoom == 3) && (tracker.speed <= 32)) {
                                        zoom = (byte) 2;
                                    }
                                }

                                if (zoom != view.zoom) {
                                    view.setZoom(zoom, true);
                                }
                            }

                            view.scrollTo(targetX, targetY, true);
                        }
                    }

                }

            }
                break;
        }
    }
}
