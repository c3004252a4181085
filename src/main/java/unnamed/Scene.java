/*
 * Holds one scene's layers and an optional image kept in the record store. It renders them into a
 * tabbed screen and writes itself to, and reads itself from, a data stream. The string loader is
 * static and is taken from AppState.getInstance() on the first construction, then shared by every
 * later Scene.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class Scene {
	public int id;
	public String name;
	public FormField[] layers;
	private int imageId = -1;
	private String imageName;
	public int depth;
	private static ResourceLoader store = null;

	public Scene() {
		if (store == null) {
			store = AppState.getInstance().strings;
		}
		imageId = -1;
	}

	public Scene(int id, String name, FormField[] layers, int imageId, int depth,
			String imageName) {
		this();
		this.id = id;
		this.name = name;
		this.layers = layers;
		this.imageId = imageId;
		this.depth = depth;
		this.imageName = imageName;
	}

	/**
	 * The form with the text item is inserted into target only when an image loads. Each layer is
	 * attached to the same target and index either way.
	 */
	public final void render(StatusTabbedScreen target, int index) {
		Form form;
		(form = new Form(false, Labels.formStyle)).alignment = 0;
		TextItem textItem = new TextItem(null, store.getText((short) 288), Labels.textStyle);
		form.append(textItem);
		textItem.alignment = 0;

		System.gc();

		Image image = null;

		if ((image = loadImage()) != null) {
			ImageTextItem imageItem = new ImageTextItem("", image, 2, "", Labels.imageStyle);
			form.append(imageItem);
			target.insert(index, 0, form);
			imageItem.alignment = 0;
		}

		for (int i = 0; i < this.layers.length; i++) {
			this.layers[i].attachTo(target, index);
		}
	}

	public final Image loadImage() {
		Image image = null;

		// -1 marks a scene with no image. A record store failure also yields null.
		if (this.imageId == -1) {
			return null;
		}
		byte[] data = null;
		try {
			data = RecordStoreManager.getInstance()
					.readProviderRecord(this.imageId);
		} catch (RecordStoreException e) {
		}
		if (data != null) {
			image = Image.createImage(data, 0, data.length);
		}
		return image;
	}

	public final void readFrom(DataInputStream in)
			throws IOException {
		this.id = in.readInt();
		this.name = in.readUTF();
		this.imageId = in.readInt();
		this.imageName = in.readUTF();
		this.depth = in.readInt();
		int count = in.readInt();
		this.layers = new FormField[count];
		// Layers are read from the last index down, matching writeTo, so their order is kept. For
		// [FormField, ChoiceField] the stream holds tag 1 and the ChoiceField, then tag 0 and the
		// FormField. A tag other than 0 or 1 throws.
		for (int j = count - 1; j >= 0; j--) {
			switch (in.readInt()) {
			case 0:
				this.layers[j] = new FormField();
				break;
			case 1:
				this.layers[j] = new ChoiceField();
				break;
			default:
				throw new IOException("invalid id");
			}
			this.layers[j].readFrom(in);
		}
	}

	public final void writeTo(DataOutputStream out)
			throws IOException {
		out.writeInt(this.id);
		out.writeUTF(this.name);
		out.writeInt(this.imageId);
		out.writeUTF(this.imageName);
		out.writeInt(this.depth);
		out.writeInt(this.layers.length);
		for (int i = this.layers.length - 1; i >= 0; i--) {
			// ChoiceField is a FormField subtype, so this check decides the tag. Everything
			// else is written as 0.
			if ((this.layers[i] instanceof ChoiceField)) {
				out.writeInt(1);
			} else {
				out.writeInt(0);
			}
			this.layers[i].writeTo(out);
		}
	}
}
