package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A labelled entry that can be attached to a menu and serialized as code, label, kind, extra and
 * text.
 */
public class FormField {

	public int code;
	public String label;
	public byte kind;
	public boolean added;
	
	private String text;
	private int extra;

	public FormItem icon;
	public TextItem caption;

	public FormField() {
		super();
	}

	public FormField(int aCode, String aLabel, byte aType) {
		this.code = aCode;
		this.label = aLabel;
		this.text = "";
		this.kind = aType;
	}

	public FormField(int aCode, String aLabel, byte aType, int aIcon) {
		this(aCode, aLabel, aType);
		this.extra = aIcon;
	}

	/**
	 * The icon is created only on the first attach and reused afterwards, so text and extra are
	 * taken at that point.
	 */
	public void attachTo(StatusTabbedScreen aGroup, int aIndex) {
		this.addCaption(aGroup, aIndex);
		if (this.icon == null) {
			this.icon = new InputField(null, this.text, 50, this.extra,
					Labels.FIELD_STYLE);
		}

		aGroup.insert(aIndex, this.icon);

		this.added = true;
	}

	public final void addCaption(StatusTabbedScreen aGroup, int aIndex) {
		if (this.label != null) {
			this.caption = new TextItem(null, this.label, Labels.CAPTION_STYLE);
			aGroup.insert(aIndex, this.caption);
		}
	}

	public String getText() {
		return this.text;
	}

	public String getNote() {
		return this.text;
	}

	public void setText(String aText) {
		this.text = aText;
	}

	/**
	 * Must read the fields in the same order writeTo writes them. writeUTF throws on a null label.
	 */
	public void readFrom(DataInputStream inp) throws IOException {
		this.code = inp.readInt();
		this.label = inp.readUTF();
		this.kind = inp.readByte();
		this.extra = inp.readInt();
		this.setText(inp.readUTF());
	}

	public void writeTo(DataOutputStream aOut) throws IOException {
		aOut.writeInt(this.code);
		aOut.writeUTF(this.label);
		aOut.writeByte(this.kind);
		aOut.writeInt(this.extra);
		aOut.writeUTF(this.getNote());
	}

	/**
	 * Requires attachTo to have run first, so that icon is set and is an InputField.
	 */
	public void applyIcon() {
		this.setText(((InputField) this.icon).text);
	}
}
