package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A labelled entry that can be attached to a menu and serialized as code, label, required, constraints and
 * text.
 */
public class FormField {

	public int code;
	public String label;
	public byte required;
	public boolean added;
	
	private String text;
	private int constraints;

	public FormItem input;
	public TextItem caption;

	public FormField() {
		super();
	}

	public FormField(int aCode, String aLabel, byte aRequired) {
		this.code = aCode;
		this.label = aLabel;
		this.text = "";
		this.required = aRequired;
	}

	public FormField(int aCode, String aLabel, byte aRequired, int aConstraints) {
		this(aCode, aLabel, aRequired);
		this.constraints = aConstraints;
	}

	/**
	 * The input is created only on the first attach and reused afterwards, so text and constraints are
	 * taken at that point.
	 */
	public void attachTo(StatusTabbedScreen aGroup, int aIndex) {
		this.addCaption(aGroup, aIndex);
		if (this.input == null) {
			this.input = new InputField(null, this.text, 50, this.constraints,
					Labels.FIELD_STYLE);
		}

		aGroup.insert(aIndex, this.input);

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
		this.required = inp.readByte();
		this.constraints = inp.readInt();
		this.setText(inp.readUTF());
	}

	public void writeTo(DataOutputStream aOut) throws IOException {
		aOut.writeInt(this.code);
		aOut.writeUTF(this.label);
		aOut.writeByte(this.required);
		aOut.writeInt(this.constraints);
		aOut.writeUTF(this.getNote());
	}

	/**
	 * Requires attachTo to have run first, so that input is set and is an InputField.
	 */
	public void readInput() {
		this.setText(((InputField) this.input).text);
	}
}
