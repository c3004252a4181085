package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class Scene {
	public int id;
	public String name;
	public Placemark[] layers;
	private int imageId = -1;
	private String imageName;
	public int depth;
	/**
	 * Shared by all scenes and taken from the session on the first construction.
	 */
	private static ResourceLoader store = null;

	public Scene() {
		if (store == null) {
			store = AppState.getInstance().strings;
		}
		imageId = -1;
	}

	public Scene(int paramInt1, String paramString, Placemark[] paramArrayOfPlacemark, int paramInt2, int paramInt3,
			String paramString1) {
		this();
		this.id = paramInt1;
		this.name = paramString;
		this.layers = paramArrayOfPlacemark;
		this.imageId = paramInt2;
		this.depth = paramInt3;
		this.imageName = paramString1;
	}

	public final void render(IconChoiceItem paramRenderTarget, int paramInt) {
		Form localForm;
		(localForm = new Form(false, Labels.formStyle)).alignment = 0;
		TextItem localTextItem = new TextItem(null, store.getText((short) 288), Labels.textStyle);
		localForm.append(localTextItem);
		localTextItem.alignment = 0;

		// Frees unreferenced objects before the image bytes are read and decoded.
		System.gc();

		Image localImage = null;

		// The form and its text reach the target only when an image loads. Layers are attached
		// either way.
		if ((localImage = loadImage()) != null) {
			ImageTextItem localImageTextItem = new ImageTextItem("", localImage, 2, "", Labels.imageStyle);
			localForm.append(localImageTextItem);
			paramRenderTarget.insert(paramInt, 0, localForm);
			localImageTextItem.alignment = 0;
		}

		for (int i = 0; i < this.layers.length; i++) {
			this.layers[i].attachTo(paramRenderTarget, paramInt);
		}
	}

	public final Image loadImage() {
		Image localImage = null;

		// -1 marks a scene without an image.
		if (this.imageId == -1) {
			return null;
		}
		byte[] arrayOfByte = null;
		// A record-store failure is swallowed, so the caller gets null just as for a missing
		// image.
		try {
			arrayOfByte = RecordStoreManager.getInstance()
					.readProviderRecord(this.imageId);
		} catch (RecordStoreException localRecordStoreException2) {
		}
		if (arrayOfByte != null) {
			localImage = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
		}
		return localImage;
	}

	/**
	 * Field order must match writeTo. Layers are stored last index first and read back into the
	 * same indices, so array order survives a round trip.
	 */
	public final void readFrom(DataInputStream paramDataInputStream)
			throws IOException {
		this.id = paramDataInputStream.readInt();
		this.name = paramDataInputStream.readUTF();
		this.imageId = paramDataInputStream.readInt();
		this.imageName = paramDataInputStream.readUTF();
		this.depth = paramDataInputStream.readInt();
		int i = paramDataInputStream.readInt();
		this.layers = new Placemark[i];
		for (int j = i - 1; j >= 0; j--) {
			// Any tag other than 0 or 1 aborts with IOException and leaves layers partly filled.
			switch (paramDataInputStream.readInt()) {
			case 0:
				this.layers[j] = new Placemark();
				break;
			case 1:
				this.layers[j] = new ImageSceneItem();
				break;
			default:
				throw new IOException("invalid id");
			}
			this.layers[j].readFrom(paramDataInputStream);
		}
	}

	public final void writeTo(DataOutputStream paramDataOutputStream)
			throws IOException {
		paramDataOutputStream.writeInt(this.id);
		paramDataOutputStream.writeUTF(this.name);
		paramDataOutputStream.writeInt(this.imageId);
		paramDataOutputStream.writeUTF(this.imageName);
		paramDataOutputStream.writeInt(this.depth);
		paramDataOutputStream.writeInt(this.layers.length);
		for (int i = this.layers.length - 1; i >= 0; i--) {
			// ImageSceneItem is a Placemark subtype, so this check decides the tag. Everything
			// else is written as 0.
			if ((this.layers[i] instanceof ImageSceneItem)) {
				paramDataOutputStream.writeInt(1);
			} else {
				paramDataOutputStream.writeInt(0);
			}
			this.layers[i].writeTo(paramDataOutputStream);
		}
	}
}
