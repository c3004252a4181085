package unnamed;

/**
 * A supported language: code is the server/map-cache code (e.g. "EN_earth"), localeName names the
 * downloaded string table (e.g. "english") and name is shown in the language choice.
 */
public final class Language {

	public final String code;
	public final String localeName;
	public final String name;

	public Language(String code, String localeName, String name) {
		this.code = code;
		this.localeName = localeName;
		this.name = name;
	}
}
