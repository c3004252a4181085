package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Rect {

	public int x1;
	public int x2;
	public int y1;
	public int y2;

	public Rect() {
		this.x1 = 0;
		this.x2 = 0;
		this.y1 = 0;
		this.y2 = 0;
	}

	public Rect(int x1, int x2, int y1, int y2) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}

	public final int centerX() {
		// Each end is halved before adding so the sum cannot overflow int; the 1 that two odd ends
		// lose is added back: x1 3 and x2 5 give 1 + 2 + 1 = 4.
		return (this.x1 >> 1) + (this.x2 >> 1) + (this.x1 & this.x2 & 1);
	}

	public final int centerY() {
		return (this.y1 >> 1) + (this.y2 >> 1) + (this.y1 & this.y2 & 1);
	}

	public final void set(int x1, int x2, int y1, int y2, byte zoom) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}

	/**
	 * The order x2, y2, x1, y1 must match writeTo. It differs from the constructor's order, which
	 * is x1, x2, y1, y2.
	 */
	public final void readFrom(DataInputStream inp) throws IOException {
		this.x2 = inp.readInt();
		this.y2 = inp.readInt();
		this.x1 = inp.readInt();
		this.y1 = inp.readInt();
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(this.x2);
		out.writeInt(this.y2);
		out.writeInt(this.x1);
		out.writeInt(this.y1);
	}
}
