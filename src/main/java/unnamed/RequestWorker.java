package unnamed;

/**
 * Runs the request chosen by Settings.selectedIndex and reports its result to the callback unless
 * cancelled.
 */
public final class RequestWorker implements Runnable {
    private RouteSearchResultsScreen callback;
    private boolean cancelled = false;
    private ServerConnection target;
    private Settings request = Settings.getInstance();

    public RequestWorker(RouteSearchResultsScreen c) {
        callback = c;
        target = request.platform;
    }

    public final void run() {
        Route localRoute;
        Favorite localLocation;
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
            switch (request.selectedIndex) {
                case 0:
                case 10:
                    i = target.fetchResource(request.lastResult);
                    break;

                case 1:
                    i = target.handleFailure(request.lastResult, request.searchRadius);
                    break;

                case 2: 
                    i = target.fetchMapped(request.lastResult, request.searchRadius);
                    break;

                case 3:
                    i = target.fetchStreets(request.route);
                    break;

                case 4: {
                    localLocation = request.routeOptions;
                    
                    // When enabled is set, the report goes through SmsSender instead of the server
                    // connection.
                    if (request.enabled) {
                        i = SmsSender.getInstance().sendReport(localLocation.name, 
                                localLocation.details, request.label);
                    } else
                        i = target.sendRecord(localLocation.x, localLocation.y, 
                                localLocation.name, request.note, request.label);
                }
                break;
                    
                case 5: {
                    localRoute = request.callback;

                    if (request.enabled) {
                        i = SmsSender.getInstance().sendReport(localRoute.getName(), 
                                localRoute.getDetails(), request.label);
                    } else {
                        i = target.sendRecord(localRoute.x, localRoute.y, 
                                localRoute.getName(), request.note, request.label);
                    }
                }
                break;
                        
                case 6:
                    i = target.upload(request.route, request.note, request.label);
                    break;
                        
                case 7:
                    i = target.sendText(request.street, request.houseNumber);
                    break;
                        
                case 15: {
                    localLocation = request.routeOptions;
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
                    k[5] = request.label;
                    SmsSender.getInstance().sendCode(j, k, 'F');
                }
                break;
                case 16: {
                    Sized localStoredItem = request.target;
                    j = new int[2];
                    j[0] = localStoredItem.getCount();
                    j[1] = localStoredItem.getIndex();
                    k = new String[2];
                    k[0] = localStoredItem.getTitle();
                    k[1] = request.label;
                    SmsSender.getInstance().sendCode(j, k, 'D');
                }
                break;
                case 13:
                    i = SmsSender.getInstance().sendHomepage();
                    break;
                            
                case 9: 
                    i = target.sendAndStore((ResponseHandler)request.callback);
                    break;
                            
                case 17:
                        Sized localStoredItem = request.target;
                        i = target.sendRecord(localStoredItem.getCount(), 
                         localStoredItem.getIndex(), localStoredItem.getTitle(), request.note, 
                         localStoredItem.getSubtitle());
                break;
            }

            // A cancel during the request drops the result, so the callback is not called at all.
            if (!cancelled) {
                callback.requestFinished(i);
            } 
         
        } catch (Exception ex) {
            if (!cancelled) {
                callback.requestFailed(ex);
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
