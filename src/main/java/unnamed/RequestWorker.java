/*
 * Performs one server or SMS request on its own thread and hands the integer result to a
 * ServerScreen. run waits 200 ms, checks for cancellation, picks the operation from the shared
 * AppState fields, then reports either the result code or any thrown exception. cancel suppresses
 * that report but does not stop a call already running. The ServerConnection is taken from
 * AppState.host when the worker is built, so a later change of host does not affect it.
 */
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
        ListItemInfo point;
        EntryRecord place;
        int i;
        int[] coords;
        String[] fields;

        try {
            // Cancelling during this pause stops the request before anything is sent. An
            // InterruptedException from the sleep goes to handleException like any other failure.
            Thread.sleep(200L);

            if (cancelled) return;

            // Cases 15 and 16, and any code without a case, leave i at 0, so the callback receives
            // 0 for them.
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
                    place = request.mapState;
                    
                    // ready chooses an SMS report of name and details over emailing the place's
                    // coordinates to serverUrl.
                    if (request.ready) {
                        i = SmsSender.getInstance().sendReport(place.name, 
                                place.details, request.tag);
                    } else
                        i = target.emailPlace(place.x, place.y, 
                                place.name, request.serverUrl, request.tag);
                }
                break;
                    
                case 5: {
                    point = request.lastPoint;

                    if (request.ready) {
                        i = SmsSender.getInstance().sendReport(point.getTitle(), 
                                point.getSubtitle(), request.tag);
                    } else {
                        // The point's height is passed as the first coordinate and its width as
                        // the second. Cases 16 and 17 use the same order.
                        i = target.emailPlace(point.getHeight(), point.getWidth(), 
                                point.getTitle(), request.serverUrl, request.tag);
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
                    place = request.mapState;
                    coords = new int[2];
                    coords[0] = place.x;
                    coords[1] = place.y;
                    // The place name fills both the first and second slots, followed by the
                    // details, two empty strings and the tag.
                    fields = new String[6];
                    fields[0] = place.name;
                    fields[1] = place.name;
                    fields[2] = place.details;
                    fields[3] = "";
                    fields[4] = "";
                    fields[5] = request.tag;
                    SmsSender.getInstance().sendCode(coords, fields, 'F');
                }
                break;
                case 16: {
                    ListItemInfo item = request.lastPoint;
                    coords = new int[2];
                    coords[0] = item.getHeight();
                    coords[1] = item.getWidth();
                    fields = new String[2];
                    fields[0] = item.getTitle();
                    fields[1] = request.tag;
                    // The character argument differs by case: 'F' for the stored place and 'D' for
                    // the last list point.
                    SmsSender.getInstance().sendCode(coords, fields, 'D');
                }
                break;
                case 13:
                    i = SmsSender.getInstance().sendHomepage();
                    break;
                            
                case 9: 
                    i = target.requestPoiInfo((Landmark)request.selectedPlace);
                    break;
                            
                case 17:
                        ListItemInfo item = request.lastPoint;
                        i = target.emailPlace(item.getHeight(), 
                         item.getWidth(), item.getTitle(), request.serverUrl, 
                         request.tag);
                break;
            }

            // Checked again after the call, so a request cancelled while it ran produces no
            // callback.
            if (!cancelled) {
                callback.handleResultCode(i);
            } 
         
        } catch (Exception ex) {
            if (!cancelled) {
                callback.handleException(ex);
            } 
        }
    }

    public final void cancel() {
        cancelled = true;
    }
}
