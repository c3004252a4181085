package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 22: Settings (4) stores a choice on OK, and the choice is kept across a restart (saved at exit, read at start). */
public class SettingsTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
	}

	/** Job 22: the vehicle (tab t117, rights "modes") set to pedestrian (t103) is stored by OK (t129), saved at exit and read again at start. */
	@Test
	public void vehicleKeptAcrossRestart() throws Exception {
		BaseScreen.gameState.vehicleIndex = 0;
		Emulator.open(0);
		Emulator.press("T94");
		Emulator.screenIs(4);
		for (int i = 0; i < 6; i++) Emulator.key(Canvas.LEFT);
		Emulator.key(Canvas.RIGHT);
		ChoiceGroup vehicle = (ChoiceGroup) Emulator.items(ChoiceGroup.class).get(1);
		Emulator.focus(((FormCanvas) Emulator.shown()).content, vehicle);
		Emulator.key(Canvas.FIRE); // opens the popup
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE); // picks t103
		Emulator.press("T129");
		Emulator.screenIs(0);
		assertEquals(1, BaseScreen.gameState.vehicleIndex);
		Emulator.midlet.destroyApp(false); // what exit saves
		BaseScreen.gameState.vehicleIndex = 0;
		RecordStoreManager.getInstance().loadSettings(BaseScreen.gameState); // what the next start reads
		assertEquals(1, BaseScreen.gameState.vehicleIndex);
		assertEquals("pedestrian", BaseScreen.gameState.getVehicleType());
	}
}
