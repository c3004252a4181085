package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's account and rights as the server reports them in user_show_reply, saved in RMS
 * "userrights". A change request (new user name or credentials) is sent as a UserRights that
 * carries only the changed values.
 */
public final class UserRights {

	public boolean basicRight;
	public boolean middleRight;
	public boolean fullRight;
	public boolean extras;
	public boolean loginEnabled;
	public boolean stale;

	public String userId;
	public String username;
	public String password;

	public UserRights() {
	}

	public final void grantExtras() {
		this.extras = true;
	}

	public final void addPin(int id, String pin) {
		this.loginEnabled = true;
	}

	/**
	 * New login data makes the rights held so far out of date.
	 */
	public final void setCredentials(String userId, String password) {
		this.userId = userId;
		this.password = password;
		this.stale = true;
	}

	/**
	 * A change request (it carries a user name or a password) updates those values; anything else
	 * is a fresh reply from the server and replaces the rights.
	 */
	public final void update(UserRights other) {
		if (other.username != null || other.password != null) {
			if (other.username != null) {
				this.username = other.username;
			}
			if (other.password != null) {
				this.password = other.password;
			}
			if (other.userId != null) {
				this.userId = other.userId;
			}
			this.stale = this.stale || other.stale;
			return;
		}
		this.basicRight = other.basicRight;
		this.middleRight = other.middleRight;
		this.fullRight = other.fullRight;
		this.extras = other.extras;
		this.loginEnabled = other.loginEnabled;
		if (other.userId != null) {
			this.userId = other.userId;
		}
		this.stale = false;
	}

	public final boolean isExpired() {
		return this.stale;
	}

	/**
	 * Reads what writeTo writes; empty strings come back as null.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		this.basicRight = in.readBoolean();
		this.middleRight = in.readBoolean();
		this.fullRight = in.readBoolean();
		this.extras = in.readBoolean();
		this.loginEnabled = in.readBoolean();
		this.stale = in.readBoolean();
		this.userId = readText(in);
		this.username = readText(in);
		this.password = readText(in);
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeBoolean(this.basicRight);
		out.writeBoolean(this.middleRight);
		out.writeBoolean(this.fullRight);
		out.writeBoolean(this.extras);
		out.writeBoolean(this.loginEnabled);
		out.writeBoolean(this.stale);
		out.writeUTF(this.userId != null ? this.userId : "");
		out.writeUTF(this.username != null ? this.username : "");
		out.writeUTF(this.password != null ? this.password : "");
	}

	private static String readText(DataInputStream in) throws IOException {
		String s = in.readUTF();
		return s.length() == 0 ? null : s;
	}
}
