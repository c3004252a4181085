/*
 * A form of five action entries for a map position, chosen with FIRE. The first two set the route
 * start or end from the viewport cursor and leave through host. The third shows the pin's position
 * in the store, and the fourth makes it the map center as a destination. The fifth entry matches
 * no case, so FIRE on it only refocuses and repaints. loadLabels has to run before use, since it
 * builds the entries and stores the strings that setDestination reads. host has to be set before
 * FIRE.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public final class RouteCommandHandler extends Form {
	
	private final MapView viewport;
	private final MapPin positionSource;
	private ResourceLoader strings;
	public MapScreen host;

	public RouteCommandHandler(final MapView viewport, final MapPin positionSource) {
		super(true, Labels.FORM_STYLE);
		this.viewport = viewport;
		this.positionSource = positionSource;
	}

	public final void loadLabels(final ResourceLoader strings) {
		this.strings = strings;
		final String[] labels = {
			strings.getText((short) 134),
			strings.getText((short) 133),
			strings.getText((short) 377),
			strings.getText((short) 119),
			strings.getText((short) 123),
		};
		for (int i = 0; i < labels.length; i++) {
			final TextItem item = new TextItem(null, labels[i], Labels.ITEM_STYLE);
			item.alignment = 2;
			append(item);
		}
		// No select command is offered; selection happens through FIRE in handleKey.
		setSelectCommand(null);
	}

	public final boolean handleKey(final int keyCode, final int gameAction) {
		// The chosen action runs, then focus goes back to the first item.
		if (gameAction == Canvas.FIRE) {
			final int choice = selectedIndex;
			final AppState appState = AppState.getInstance();
			switch (choice) {
				case 0:
					appState.setStartPoint(viewport.createCursor(true));
					host.exitScreen(false, 3);
					break;
				case 1:
					appState.setEndPoint(viewport.createCursor(true));
					host.exitScreen(false, 3);
					break;
				case 2:
					saveCurrentPosition();
					break;
				case 3:
					setDestination();
					break;
			}
			focus(0);
			viewport.repaintMap();
			return true;
		} else if (keyCode == -11) {
			return true;
		} else {
			// Other keys move the focus through the form; false is returned even when the form
			// used the key.
			super.handleKey(keyCode, gameAction);
			viewport.repaintMap();
			return false;
		}

	}

	public final void saveCurrentPosition() {
		final AppState appState = AppState.getInstance();
		// The cursor gives the pin's latitude and longitude.
		final int lat = positionSource.getLatitude();
		final int lon = positionSource.getLongitude();
		appState.getStore().showLocation(lat, lon);
	}

	public final void setDestination() {
		final AppState appState = AppState.getInstance();
		try {
			final int lat = positionSource.getLatitude();
			final int lon = positionSource.getLongitude();
			// Both name fields get string 186. Any exception while building the cursor or leaving
			// shows messages 20 and 21 instead.
			appState.mapCenter = new Cursor(strings.getText((short) 186), strings.getText((short) 186), lat, lon, (short) 0);
			host.exitScreen(true, 6);
		} catch (final Exception exception) {
			host.showMessage(strings.getText((short) 20), strings.getText((short) 21));
		}
	}
}
