package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;

/**
 * A provider form field that offers a fixed list of choices (labels, with the ids sent to the
 * server) instead of free text. selection is the chosen index.
 */
public final class ChoiceField extends FormField {

	public int selection;
	private String[] labels;
	private int[] ids;

	public ChoiceField() {
		super();
	}

	public ChoiceField(int id, String label, byte req, String[] labels, int[] ids) {
		super(id, label, req);
		this.labels = labels;
		this.ids = ids;
	}

	public final void attachTo(StatusTabbedScreen group, int index) {
		this.addCaption(group, index);
		if (this.input == null) {
			ChoiceGroup choice = new ChoiceGroup(null, Choice.POPUP, Labels.FIELD_STYLE);
			for (int i = 0; i < this.labels.length; i++) {
				choice.append(this.labels[i], null);
			}
			if (this.selection < this.labels.length) {
				choice.setSelectedIndex(this.selection, true);
			}
			this.input = choice;
		}
		group.insert(index, this.input);
		this.added = true;
	}

	public final void readInput() {
		this.selection = ((ChoiceGroup) this.input).getSelectedIndex();
	}

	/**
	 * The value sent for this field: the id of the chosen entry.
	 */
	public final String getText() {
		return String.valueOf(this.ids[this.selection]);
	}

	public final void readFrom(DataInputStream in) throws IOException {
		super.readFrom(in);
		this.selection = in.readInt();
		int count = in.readInt();
		this.labels = new String[count];
		this.ids = new int[count];
		for (int i = 0; i < count; i++) {
			this.labels[i] = in.readUTF();
			this.ids[i] = in.readInt();
		}
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		out.writeInt(this.selection);
		out.writeInt(this.labels.length);
		for (int i = 0; i < this.labels.length; i++) {
			out.writeUTF(this.labels[i]);
			out.writeInt(this.ids[i]);
		}
	}
}
