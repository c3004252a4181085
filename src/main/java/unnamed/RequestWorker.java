package unnamed;

/**
 * Runs the request chosen by AppState.pendingRequests and reports its result to the callback unless
 * cancelled.
 */
public final class RequestWorker implements Runnable {
    private ServerScreen callback;
    private boolean cancelled = false;
    private ServerConnection target;
    private AppState request = AppState.getInstance();

    public RequestWorker(ServerScreen c) {
        callback = c;
        target = request.host;
    }

    public final void run() {
        ListItemInfo localRoute;
        EntryRecord localLocation;
        int i;
        int[] j;
        String[] k;

        try {
            // The 200 ms pause gives cancel() a window; a cancel within it skips the request
            // entirely.
            Thread.sleep(200L);

            if (cancelled) return;

            // i stays 0 for cases 15 and 16, whose sendCode result is not kept, and for any
            // unlisted index.
            i = 0;
            switch (request.pendingRequests) {
                case 0:
                case 10:
                    i = target.search(request.currentSearch);
                    break;

                case 1:
                    i = target.searchMoreAreas(request.currentSearch, request.limit);
                    break;

                case 2: 
                    i = target.searchMoreItems(request.currentSearch, request.limit);
                    break;

                case 3:
                    i = target.requestRoute(request.routeRequest);
                    break;

                case 4: {
                    localLocation = request.mapState;
                    
                    // When enabled is set, the report goes through SmsSender instead of the server
                    // connection.
                    if (request.ready) {
                        i = SmsSender.getInstance().sendReport(localLocation.name, 
                                localLocation.details, request.tag);
                    } else
                        i = target.emailPlace(localLocation.x, localLocation.y, 
                                localLocation.name, request.serverUrl, request.tag);
                }
                break;
                    
                case 5: {
                    localRoute = request.lastPoint;

                    if (request.ready) {
                        i = SmsSender.getInstance().sendReport(localRoute.getTitle(), 
                                localRoute.getSubtitle(), request.tag);
                    } else {
                        i = target.emailPlace(localRoute.getHeight(), localRoute.getWidth(), 
                                localRoute.getTitle(), request.serverUrl, request.tag);
                    }
                }
                break;
                        
                case 6:
                    i = target.emailRoute(request.routeRequest, request.serverUrl, request.tag);
                    break;
                        
                case 7:
                    i = target.sendText(request.label, request.note);
                    break;
                        
                case 15: {
                    localLocation = request.mapState;
                    j = new int[2];
                    j[0] = localLocation.x;
                    j[1] = localLocation.y;
                    // Six slots; the name fills both of the first two, and slots 3 and 4 are empty
                    // strings.
                    k = new String[6];
                    k[0] = localLocation.name;
                    k[1] = localLocation.name;
                    k[2] = localLocation.details;
                    k[3] = "";
                    k[4] = "";
                    k[5] = request.tag;
                    SmsSender.getInstance().sendCode(j, k, 'F');
                }
                break;
                case 16: {
                    ListItemInfo localStoredItem = request.lastPoint;
                    j = new int[2];
                    j[0] = localStoredItem.getHeight();
                    j[1] = localStoredItem.getWidth();
                    k = new String[2];
                    k[0] = localStoredItem.getTitle();
                    k[1] = request.tag;
                    SmsSender.getInstance().sendCode(j, k, 'D');
                }
                break;
                case 13:
                    i = SmsSender.getInstance().sendHomepage();
                    break;
                            
                case 9: 
                    i = target.requestPoiInfo((Landmark)request.selectedPlace);
                    break;
                            
                case 17:
                        ListItemInfo localStoredItem = request.lastPoint;
                        i = target.emailPlace(localStoredItem.getHeight(), 
                         localStoredItem.getWidth(), localStoredItem.getTitle(), request.serverUrl, 
                         request.tag);
                break;
            }

            // A cancel during the request drops the result, so the callback is not called at all.
            if (!cancelled) {
                callback.handleResultCode(i);
            } 
         
        } catch (Exception ex) {
            if (!cancelled) {
                callback.handleException(ex);
            } 
        }
    }

    /**
     * Does not stop a request already running; it only suppresses the callback.
     */
    public final void cancel() {
        cancelled = true;
    }
}
