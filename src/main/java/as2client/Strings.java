/*
 * Supplies the client's user-facing texts in Slovenian and English. Each enum constant holds both
 * translations and picks one by language number. The no-argument accessors read the current
 * language from Settings.LANGUAGE, while the int overloads take it as a parameter; only SLOVENIAN
 * selects Slovenian, and any other number gives English. Many entries are format templates with
 * %s, %d and %n placeholders that callers fill in; USAGE is formatted once, when the enum is
 * loaded. The nested Menus enum adds a per-language description to each menu entry and marks its
 * keyboard mnemonic with '&', which getName strips and getMnemonic reads, while LANGUAGE_NAMES and
 * LANGUAGE_NAME_2_NUM map language display names to the same numbers.
 */
package as2client;

import java.util.HashMap;
import java.util.Map;

/**
 * Every constant passes Slovenian first and English second to the two-argument constructor; get
 * chooses by that position, so swapping the pair would show the wrong language.
 */
public enum Strings {
	/**
	 * String.format runs here, during class initialization, and turns each %n into the platform
	 * line separator; no placeholders remain, so callers print the result as is.
	 */
	USAGE(
		String.format("Uporaba: java -jar as2client.jar [<strežnik> [-p <vrata>] [-d <osnovniImenik>]]%n"
		+ "    <strežnik>: strežnikovo ime ali naslov IP%n"
		+ "    <vrata>: vrata, na katerih strežnik posluša (privzeto: 2901)%n"
		+ "    <osnovniImenik>: imenik, v katerem se bosta ustvarila podimenika `asistent' in `jaz' (privzeto: .)"),
		String.format("Usage: java -jar as2client.jar [<server> [-p <port>] [-d <baseDirectory>]]%n"
		+ "    <server>: the server's hostname or IP address%n"
		+ "    <port>: the port on which the server listens for requests (default: 2901)%n"
		+ "    <baseDirectory>: the directory in which the subdirectories `assistant' and `me' will be created (default: .)")
	),
	
	
	// ===========================
	// ==== CONSOLE MESSAGES ====
	// ===========================
	
	WITHOUT_SERVER(
		"Odjemalec zaganjam brez povezave s strežnikom ...",
		"Starting client without connecting to a server ..."
	),
	
	/**
	 * One %s for the server name and a trailing %n for printf-style output: formatting with
	 * "localhost" gives "Cannot find server localhost" followed by a line break.
	 */
	CLIENT_CANNOT_FIND_SERVER(
		"Ne najdem strežnika %s%n",
		"Cannot find server %s%n"
	),
	
	/**
	 * The placeholders come in the order %s then %d, so callers must pass the server text first
	 * and the port as an integer; a String passed for %d makes format throw
	 * IllegalFormatConversionException.
	 */
	CLIENT_CANNOT_ESTABLISH_CONNECTION(
		"Ne morem vzpostaviti povezave do strežnika %s preko vrat %d%n",
		"Cannot establish connection with server %s on port %d%n"
	),
	
	CLIENT_RECEIVED(
		"Prejeto",
		"Received"
	),
	
	/**
	 * The backquote and apostrophe around %s are literal characters, not placeholders; only %s is
	 * filled.
	 */
	DIRECTORY_DOESNT_EXIST(
		"Imenik `%s' ne obstaja%n",
		"Directory `%s' does not exist%n"
	),
	
	
	// ===================================
	// ==== Color scheme's predefined ====
	// === components' description.   ====
	// ===================================
	
	CS_BACKGROUND(
		"Ozadje",
		"Background"
	),
	
	CS_ORDINARY_TEXT(
		"Navadno besedilo",
		"Ordinary text"
	),
	
	CS_KEYWORDS(
		"Rezervirane besede",
		"Keywords"
	),
	
	CS_STRINGS(
		"Nizi",
		"Strings"
	),
	
	CS_COMMENTS(
		"Komentarji",
		"Comments"
	),
	
	CS_MATCHING_BRACES(
		"Ujemajoči oklepaji",
		"Matching braces"
	),
	
	CS_COMPILATION_ERRORS(
		"Napake pri prevajanju",
		"Compilation errors"
	),
	
	/**
	 * Template for a generated scheme name: formatting with 3 yields "myScheme3" in English but
	 * "mojaShema3" in Slovenian, so the generated name depends on the language in effect.
	 */
	CS_MY_SCHEME(
		"mojaShema%d",
		"myScheme%d"
	),
	
	
	/**
	 * These are the subdirectory names that USAGE describes under the base directory; because they
	 * are translated, the name returned by get() changes with the language setting.
	 */
	ASSISTANTS_SUBDIR(
		"asistent",
		"assistant"
	),
	
	MY_SUBDIR(
		"jaz",
		"me"
	),
	
	
	// ==========================
	// ==== ERROR MESSAGES ====
	// ==========================
	
	FILE_READ_ERROR(
		"Napaka pri branju datoteke %s",
		"Error while reading file %s"
	),
	
	/**
	 * FILE_READ_ERROR and FILE_SAVE_ERROR end without %n, unlike COMMON_IMAGE_LOAD_ERROR, so a
	 * caller printing them to a console must add its own line break.
	 */
	FILE_SAVE_ERROR(
		"Napaka pri shranjevanju v datoteko %s",
		"Error while writing to file %s"
	),
	
	COMMON_IMAGE_LOAD_ERROR(
		"Napaka pri nalaganju slike %s%n",
		"Error while loading image %s%n"
	),

	
	// ============================
	// ==== COMMON'S DIALOGS ====
	// ============================
	
	COMMON_COLOR_DIALOG_TITLE(
		"Izberite barvo",
		"Pick a color"
	),
	
	/**
	 * Uses plain \n, not %n, and is never passed through format here, so the breaks stay '\n' on
	 * every platform; the sample holds keywords, braces, a string literal, a line comment and a
	 * block comment.
	 */
	COMMON_PREVIEW_CONTENTS(
		"public class Razred {\n"
		+ "\n"
		+ "    public static void main(String[] args) {\n"
		+ "        // Vrstični komentar\n"
		+ "        System.out.println(\"Pozdravljen, svet!\");\n"
		+ "        /* bločni\n"
		+ "           komentar */\n"
		+ "    }\n"
		+ "}\n",
		"public class MyClass {\n"
		+ "\n"
		+ "    public static void main(String[] args) {\n"
		+ "        // Line comment\n"
		+ "        System.out.println(\"Hello, world!\");\n"
		+ "        /* block\n"
		+ "           comment */\n"
		+ "    }\n"
		+ "}\n"
	),

	
	// ============================
	// ==== MAIN WINDOW'S ====
	// ============================
	
	MAIN_WINDOW_TITLE(
		"Asistentov asistent",
		"Assistant's Assistant"
	),
	
	/**
	 * This question, its title and the two REPLY entries are texts for a single question; by their
	 * wording, REPLY1 agrees to quit and REPLY2 stays.
	 */
	MAIN_QUESTION_BEFORE_EXIT(
		"Naj zaprem trgovino neshranjenim dokumentom navkljub?",
		"Quit despite unsaved documents?"
	),
	
	MAIN_QUESTION_BEFORE_EXIT_TITLE(
		"Dovolj?",
		"Enough?"
	),
	
	MAIN_QUESTION_BEFORE_EXIT_REPLY1(
		"Čim prej, tem bolje!",
		"The sooner, the better!"
	),
	
	MAIN_QUESTION_BEFORE_EXIT_REPLY2(
		"Počakaj še malo...",
		"Wait a little bit more..."
	),

	
	// ============================
	// ==== COLOR SHEME'S ====
	// ====   DIALOGS ====
	// ============================
	
	CSD1_TITLE(
		"Barvne sheme",
		"Color Schemes"
	),
	
	/**
	 * The [=] and [+] markers are explanatory text for prefixes shown in the scheme list.
	 */
	CSD1_LB_COLOR_SCHEMES(
		"Barvne sheme ([=]: vgrajene, [+]: dodane):",
		"Color schemes ([=]: built-in, [+]: user-defined):"
	),
	
	CSD1_BN_EDIT(
		"Uredi...",
		"Edit..."
	),
	
	CSD1_BN_NEW(
		"Nova...",
		"New..."
	),
	
	CSD1_BN_EDIT_DESCRIPTION(
		"Uredi izbrano barvno shemo",
		"Edit the selected color scheme"
	),
	
	CSD1_BN_REMOVE(
		"Izbriši",
		"Remove"
	),
	
	CSD1_BN_REMOVE_DESCRIPTION(
		"Izbriše izbrano barvno shemo",
		"Removes the selected color scheme"
	),
	
	/**
	 * The single %s is the scheme name, wrapped in literal escaped double quotes in both
	 * languages.
	 */
	CSD1_REMOVE_SCHEME_ERROR(
		"Sheme \"%s\" ni mogoče izbrisati, saj je trenutno v uporabi.",
		"The scheme \"%s\" cannot be deleted, since it is currently in use."
	),
	
	CSD1_REMOVE_SCHEME_QUESTION(
		"Izbrišem barvno shemo \"%s\"?",
		"Remove the color scheme \"%s\"?"
	),
	
	CSD2_TITLE(
		"Urejanje barvne sheme",
		"Edit Color Scheme"
	),
	
	CSD2_SCHEME_NAME_EMPTY(
		"Naziv sheme ne sme biti prazen.",
		"Scheme name must not be empty."
	),
	
	CSD2_SCHEME_NAME_EXISTS(
		"Shema z nazivom \"%s\" že obstaja.",
		"A scheme with the name \"%s\" already exists."
	),
	
	CSD2_SCHEME_NAME_LABEL(
		"Naziv sheme:",
		"Scheme name:"
	),

	
	GO_TO_LINE_TITLE(
		"Skoči na vrstico",
		"Go to Line"
	),
	
	GO_TO_LINE_PROMPT(
		"Številka vrstice:",
		"Line number:"
	),
	
	EDITOR_PARAMETERS_PROMPT(
		"Vnesite parametre programa:",
		"Enter program parameters:"
	),
	
	EDITOR_PARAMETERS(
		"Parametri",
		"Parameters"
	),

	
	// ==============================
	// ==== COMMON STRINGS ====
	// ==============================
	
	BOLD(
		"Krepko",
		"Bold"
	),
	
	ITALIC(
		"Ležeče",
		"Italic"
	),
	
	OK(
		"V redu",
		"OK"
	),
	
	CANCEL(
		"Prekliči",
		"Cancel"
	),
	
	ERROR(
		"Napaka",
		"Error"
	),
	
	QUESTION(
		"Vprašanje",
		"Question"
	),
	
	CLOSE(
		"Zapri",
		"Close"
	),
	
	MESSAGE(
		"Obvestilo",
		"Message"
	),
	
	OPEN(
		"Odpri",
		"Open"
	),
	
	SAVE(
		"Shrani",
		"Save"
	),
	
	JAVA_FILES_DESCRIPTION(
		"Datoteke *.java",
		"*.java files"
	),
	
	/**
	 * The %n after the file name puts the question on its own line, e.g. "File A.java already
	 * exists." then "Would you like to overwrite it?".
	 */
	FILE_OVERWRITE_QUESTION(
		"Datoteka %s že obstaja.%nJo želite prepisati?",
		"File %s already exists.%nWould you like to overwrite it?"
	),
	
	COMPILERS_MESSAGES(
		"Prevajalnikova obvestila",
		"Compiler's messages"
	),
	
	EXECUTION_RUNNING(
		"Izvajanje",
		"Running"
	),
	
	
	// ====================================
	// ==== FIND REPLACE DIALOG'S ====
	// ====   STRINGS ====
	// ====================================
	
	FR_WRAP_FORWARDS(
		"Ko prispeš do konca dokumenta, nadaljuj na začetku",
		"Wrap around at the end of the document"
	),
	
	FR_WRAP_BACKWARDS(
		"Ko prispeš do začetka dokumenta, nadaljuj na koncu",
		"Wrap around at the beginning of the document"
	),
	
	FR_FIND(
		"Poišči",
		"Find"
	),
	
	FR_REPLACE(
		"Zamenjaj",
		"Replace"
	),
	
	FR_REPLACE_ALL(
		"Zamenjaj vse",
		"Replace all"
	),
	
	FR_CASE(
		"Razlikuj med velikimi in malimi črkami",
		"Match case"
	),
	
	FR_WHOLE_WORDS(
		"Upoštevaj samo cele besede",
		"Match whole words"
	),
	
	FR_BACKWARDS(
		"Išči vzvratno",
		"Search backwards"
	),
	
	LB_PREVIEW(
		"Predogled:",
		"Preview:"
	),
	
	
	// ===============================
	// ==== SETTINGS DIALOG'S ====
	// ====   STRINGS ====
	// ===============================
	
	SETTINGS_TITLE(
		"Nastavitve",
		"Settings"
	),
	
	SETTINGS_LOADING_FONTS(
		"Nalagam pisave...",
		"Loading fonts..."
	),
	
	SETTINGS_LEFT_SIDE(
		"Leva stran",
		"Left side"
	),
	
	SETTINGS_RIGHT_SIDE(
		"Desna stran",
		"Right side"
	),
	
	SETTINGS_FONT(
		"Naziv in velikost pisave:",
		"Font name and size:"
	),
	
	SETTINGS_COLOR_SCHEME(
		"Barvna shema:",
		"Color scheme:"
	),
	
	SETTINGS_EXEC_WINDOW(
		"Izvajalno okno",
		"Execution window"
	),
	
	SETTINGS_FOREGROUND(
		"Barva besedila:",
		"Text color:"
	),
	
	SETTINGS_BACKGROUND(
		"Barva ozadja:",
		"Background color:"
	),
	
	SETTINGS_OTHERS(
		"Ostalo",
		"Other settings"
	),
	
	SETTINGS_TAB_INDENT(
		"Tabulatorski zamik:",
		"Tab indent:"
	),
	
	/**
	 * The text is HTML markup, with <br/> as the line break, so it must be shown where HTML is
	 * rendered; elsewhere the tags would appear literally.
	 */
	SETTINGS_TAB_REMARK(
		"<html>Vsi tabulatorji se samodejno nadomestijo s presledki,<br/>zato ta nastavitev ne bo učinkovala na že obstoječe datoteke.</html>",
		"<html>All tabs are automatically replaced with spaces,<br/>so this setting will not affect existing files.</html>"
	),
	
	SETTINGS_DEFAULTS(
		"\"Tovarniške\" nastavitve",
		"'Factory' settings"
	),
	
	
	// ===========================
	// ==== LANGUE DIALOG ====
	// ====   STRINGS ====
	// ===========================
	
	LANGUAGE_TITLE(
		"Jezik",
		"Language"
	),
	
	LANGUAGE_PROMPT(
		"Izberite jezik:",
		"Choose a language:"
	),
	
	LANGUAGE_INFO(
		"Nastavitev jezika bo obveljala šele po ponovnem zagonu programa.",
		"Your language setting will take effect the next time you start the program."
	),
	
	
	// ====================================
	// ==== STATUS BAR ====
	// ====================================
	
	STATUS_BAR_DISPLAY(
		"Vrstica: %d | Stolpec: %d",
		"Line: %d | Column: %d"
	),
	
	
	// ===================================
	// ====  EDITOR SIDE STRINGS     ====
	// ===================================
	
	SIDE_FIRST_COMBOBOX_ITEM(
		"--- Izberite datoteko (%s/) ---",
		"--- Choose a file (%s/) ---"
	),
	
	/**
	 * Label for a document that has no file name yet.
	 */
	SIDE_UNNAMED_TAB(
		"(brez imena)",
		"(unnamed)"
	),
	
	SIDE_QUESTION_SAVE_UNNAMED(
		"Želite shraniti neimenovani dokument?",
		"Would you like to save the unnamed document?"
	),
	
	/**
	 * The English template has a space before %n while the Slovenian one does not, so the English
	 * line ends in "the file " before the path on the next line.
	 */
	SIDE_QUESTION_SAVE_NAMED(
		"Želite shraniti datoteko%n%s?",
		"Would you like to save the file %n%s?"
	),
	
	
	// ===========================
	// ====  FILES CONTROL  ====
	// ===========================
	
	FILE_OPEN_LEFT_TITLE(
		"Odpri na levi",
		"Open on the left side"
	),
	
	FILE_OPEN_RIGHT_TITLE(
		"Odpri na desni",
		"Open on the right side"
	),
	
	/**
	 * Two %s placeholders, each on its own line: by the wording, the first is the file being
	 * overwritten and the second is the file copied from.
	 */
	FILE_OVERWRITE_AT_COPY_QUESTION(
		"Naj prepišem datoteko%n%s%nz datoteko%n%s?",
		"Overwrite the file %n%s%nwith the file%n%s?"
	),
	
	
	/**
	 * Distinct from Menus.HELP_ABOUT; inside Menus an unqualified HELP_ABOUT refers to the nested
	 * constant, so this one needs the Strings prefix there.
	 */
	HELP_ABOUT(
		"Vizitka",
		"About"
	),
	
	
	// ==========================
	// ====  EDITOR ACTIONS  ====
	// ==========================
	
	ENTER_ACTION(
		"Enter",
		"Enter"
	),
	
	/**
	 * ENTER_ACTION and HOME_ACTION hold the same text in both languages, so get returns the same
	 * key whatever the setting.
	 */
	HOME_ACTION(
		"Home",
		"Home"
	),
	
	
	/**
	 * The images are picked per language as file names; the semicolon after this last constant
	 * ends the constant list.
	 */
	LOGO(
		"logoSI.png",
		"logoEN.png"
	)
	;
	
	/**
	 * Assigned only in the constructor.
	 */
	private String slovenian;
	private String english;
	
	Strings(String slo, String en) {
		slovenian = slo;
		english = en;
	}
	
	/**
	 * Only the exact value SLOVENIAN (1) returns Slovenian; ENGLISH (2), 0 or any other int
	 * returns the English text, so an unknown setting falls back to English.
	 */
	public String get(int language) {
		return language == SLOVENIAN ? slovenian : english;
	}
	
	/**
	 * Reads Settings.LANGUAGE on every call, so the result follows whatever value it holds at that
	 * moment.
	 */
	public String get() {
		return get(Settings.LANGUAGE);
	}
	
	/**
	 * Both are compile-time constants, so get can compare against them even while the enum
	 * constants are still being constructed.
	 */
	public static final int SLOVENIAN = 1;
	public static final int ENGLISH = 2;
	
	/**
	 * Order matters: the static block numbers entries from 1 by position, so "Slovensko" must stay
	 * first to match SLOVENIAN and "English" second to match ENGLISH.
	 */
	public static final String[] LANGUAGE_NAMES = { "Slovensko", "English" };
	
	/**
	 * A name not in LANGUAGE_NAMES gives null from get, and unboxing that null into an int throws
	 * NullPointerException.
	 */
	public static final Map<String, Integer> LANGUAGE_NAME_2_NUM = new HashMap<>();
	
	static {
		// Starts at 1, not 0, so the numbers line up with SLOVENIAN and ENGLISH rather than with
		// array indexes.
		int num = 1;
		for (String name : LANGUAGE_NAMES) {
			// Post-increment stores the current number and then advances it: "Slovensko" gets 1,
			// num becomes 2, and "English" gets 2.
			LANGUAGE_NAME_2_NUM.put(name, num++);
		}
	}
	
	/**
	 * Each constant takes four strings in the order Slovenian name, Slovenian description, English
	 * name, English description, which differs from the two-argument layout of the outer enum.
	 */
	public static enum Menus {
		
		/**
		 * Top-level menus pass "" as both descriptions, so getDescription returns an empty string
		 * for them, not null.
		 */
		FILE(
			"&Datoteka", "",
			"&File", ""
		),
		
		FILE_NEW(
			"&Nova",
			"Odpri nov dokument na desni strani",
			"&New",
			"Open a new document on the right side"
		),
		
		FILE_OPEN_LEFT(
			"Odpri na &levi...",
			"Odpri obstoječo datoteko na levi strani",
			"Open on the &Left Side...",
			"Open an existing file on the left side"
		),
		
		FILE_OPEN_RIGHT(
			"&Odpri na desni...",
			"Odpri obstoječo datoteko na desni strani",
			"&Open on the Right Side...",
			"Open an existing file on the right side"
		),
		
		FILE_SAVE(
			"&Shrani",
			"Shrani trenutno aktivni dokument",
			"&Save",
			"Save the currently active document"
		),
		
		FILE_SAVE_AS(
			"S&hrani kot...",
			"Shrani trenutno aktivni dokument pod drugim imenom",
			"Save &As...",
			"Save the currently active document under a different name"
		),
		
		FILE_CLOSE(
			"&Zapri",
			"Zapri trenutno aktivni dokument",
			"&Close",
			"Close the currently active document"
		),
		
		FILE_COPY_TO_RIGHT(
			"&Kopiraj na desno",
			"Kopiraj trenutno aktivni dokument na levi strani na desno stran",
			"&Copy to the Right Side",
			"Copy the currently active document on the left side to the right side"
		),
		
		FILE_EXIT(
			"&Izhod",
			"Izhod iz programa",
			"E&xit",
			"Exit the program"
		),
		
		
		
		EDIT(
			"&Urejanje", "",
			"&Edit", ""
		),
		
		EDIT_UNDO(
			"&Razveljavi",
			"Razveljavi zadnjo spremembo",
			"&Undo",
			"Undo the last change"
		),
		
		EDIT_REDO(
			"&Obnovi",
			"Obnovi zadnjo spremembo",
			"&Redo",
			"Redo the last change"
		),
		
		EDIT_CUT(
			"&Izreži",
			"Premakne trenutno označeno besedilo v odložišče",
			"Cu&t",
			"Move the currently selected text to the clipboard"
		),
		
		EDIT_COPY(
			"&Kopiraj",
			"Kopiraj trenutno označeno besedilo v odložišče",
			"Cop&y",
			"Copy the currently selected text to the clipboard"
		),
		
		EDIT_PASTE(
			"&Prilepi",
			"Kopiraj besedilo iz odložišča na trenutni položaj kurzorja",
			"&Paste",
			"Copy the text from the clipboard to the current caret position"
		),
		
		EDIT_SELECT_ALL(
			"Izberi &vse",
			"Izberi celotno besedilo",
			"Select &All",
			"Select the entire text"
		),
		
		EDIT_INCREASE_INDENT(
			"P&ovečaj zamik",
			"Zamakni označene vrstice v desno",
			"&Increase Indent",
			"Shift the selected lines to the right"
		),
		
		EDIT_DECREASE_INDENT(
			"&Zmanjšaj zamik",
			"Zamakni označene vrstice v levo",
			"&Decrease Indent",
			"Shift the selected lines to the left"
		),
		
		
		
		SEARCH(
			"&Iskanje", "",
			"&Search", ""
		),
		
		SEARCH_FIND(
			"&Poišči...",
			"Poišči niz v trenutno aktivnem dokumentu",
			"&Find...",
			"Search for a string in the currently active document"
		),
		
		SEARCH_FIND_NEXT(
			"Poišči &naslednjo pojavitev",
			"Poišči naslednjo pojavitev iskalnega niza",
			"Find &Next",
			"Find the next occurrence of the search string"
		),

		SEARCH_FIND_PREVIOUS(
			"Poišči p&redhodno pojavitev",
			"Poišči predhodno pojavitev iskalnega niza",
			"Find &Previous",
			"Find the previous occurrence of the search string"
		),
		
		SEARCH_REPLACE(
			"&Zamenjaj...",
			"Zamenjaj niz z drugim nizom",
			"&Replace...",
			"Replace a string with another string"
		),
		
		SEARCH_GO_TO_LINE(
			"Skoči na &vrstico...",
			"Skoči na podano vrstico",
			"Go to &Line...",
			"Jumps to a given line"
		),
		
		SEARCH_MATCHING_BRACE(
			"&Skoči na ujemajoči oklepaj",
			"Skoči na ujemajoči oklepaj",
			"Go to the &Matching Brace",
			"Jumps to the matching brace, bracket, or parenthesis"
		),
		
		
		
		RUN(
			"&Zagon", "",
			"&Run", ""
		),
		
		RUN_COMPILE(
			"P&revedi",
			"Prevedi trenutno aktivni dokument",
			"&Compile",
			"Compile the currently active document"
		),

		RUN_RUN(
			"&Poženi",
			"Poženi trenutno aktivni dokument",
			"&Run",
			"Run the currently active document"
		),
		
		RUN_RUN_WITH_PARAMETERS(
			"P&oženi s parametri...",
			"Poženi trenutno aktivni dokument s podanimi parametri",
			"Run with &Parameters...",
			"Run the currently active document with parameters"
		),
		
		
		
		OPTIONS(
			"&Možnosti", "",
			"&Options", ""
		),
		
		OPTIONS_SETTINGS(
			"&Nastavitve...",
			"Prilagoditev Asistentovega asistenta",
			"&Settings...",
			"Customize Assistant's Assistant"
		),
		
		OPTIONS_LANGUAGE(
			"&Jezik",
			"Nastavitev jezika",
			"&Language",
			"Set the language"
		),
		
		OPTIONS_COLOR_SCHEMES(
			"&Barvne sheme...",
			"Urejanje barvnih shem",
			"&Color Schemes...",
			"Edit color schemes"
		),

		OPTIONS_INCREASE_FONT_SIZE(
			"&Povečaj pisavo",
			"Povečaj pisavo v trenutno aktivnem dokumentu za 1 piko",
			"&Increase Font Size",
			"Increase the font size in the currently active document by 1 point"
		),
		
		OPTIONS_REDUCE_FONT_SIZE(
			"&Zmanjšaj pisavo",
			"Zmanjšaj pisavo v trenutno aktivnem dokumentu za 1 piko",
			"&Reduce Font Size",
			"Reduce the font size in the currently active document by 1 point"
		),
		
		
		
		WINDOW(
			"&Okno", "",
			"&Window", ""
		),
		
		WINDOW_NEXT_TAB(
			"&Naslednji zavihek",
			"Skoči na naslednji zavihek (dokument)",
			"&Next Tab",
			"Jump to the next tab (document)"
		),
		
		WINDOW_PREVIOUS_TAB(
			"&Prejšnji zavihek",
			"Skoči na prejšnji zavihek (dokument)",
			"&Previous Tab",
			"Jump to the previous tab (document)"
		),

		WINDOW_OTHER_SIDE(
			"&Skoči na drugo stran",
			"Skoči na drugo stran",
			"&Jump to the other side",
			"Jump to the other side"
		),
		
		WINDOW_LEFT_ONLY(
			"Samo &leva stran",
			"Skrij desno stran",
			"&Left Side Only",
			"Hide the right side"
		),
		
		WINDOW_RIGHT_ONLY(
			"Samo &desna stran",
			"Skrij levo stran",
			"&Right Side Only",
			"Hide the left side"
		),
		
		WINDOW_EQUAL_WIDTH(
			"Obe strani &enako široki",
			"Naredi obe strani enako široki",
			"&Make Both Sides Equally Wide",
			"Make both sides equally wide"
		),
		
		WINDOW_REFRESH(
			"&Osveži",
			"Osveži trenutno odprte urejevalnike",
			"R&efresh",
			"Refresh the open editors"
		),
		
		
		
		HELP(
			"&Pomoč", "",
			"&Help", ""
		),
		
		HELP_ABOUT(
			"&Vizitka...",
			"Prikaže vizitko Asistentovega asistenta",
			"&About...",
			"About Assistant's Assistant"
		)
		
		;
		
		/**
		 * Names are stored with their '&' marker; it is removed or read only when a getter is
		 * called.
		 */
		private String sloName;
		private String sloDesc;
		private String engName;
		private String engDesc;
		
		private Menus(String sloName, String sloDesc, String engName, String engDesc) {
			this.sloName = sloName;
			this.sloDesc = sloDesc;
			this.engName = engName;
			this.engDesc = engDesc;
		}
		
		/**
		 * replace removes every '&', not just the first: "Save &As..." becomes "Save As..." and
		 * "S&hrani kot..." becomes "Shrani kot...", so a name can never display a literal
		 * ampersand.
		 */
		public String getName(int language) {
			String name = language == SLOVENIAN ? sloName : engName;
			return name.replace("&", "");
		}
		
		// The mnemonic is the character following '&', or '0' if the name has none.
		public int getMnemonic(int language) {
			String name = language == SLOVENIAN ? sloName : engName;
			// Only the first '&' is considered; any later one is ignored here but still stripped
			// by getName.
			int ixAmp = name.indexOf('&');
			// The char '0' widens to the int 48, so a caller cannot tell "no mnemonic" apart from
			// a real '0' mnemonic.
			if (ixAmp < 0) return '0';
			// The mnemonic is the character exactly as written after '&', with no case change:
			// "&File" gives 'F', "Cu&t" gives 't', "E&xit" gives 'x'. An '&' as the last character
			// would make charAt throw StringIndexOutOfBoundsException, so every '&' in a name must
			// be followed by a character.
			return name.charAt(ixAmp + 1);
		}
		
		/**
		 * Returned exactly as stored, with no ampersand handling.
		 */
		public String getDescription(int language) {
			return language == SLOVENIAN ? sloDesc : engDesc;
		}
		
		/**
		 * Uses the same Settings.LANGUAGE value as getMnemonic(), so both match for one read of
		 * the setting: EDIT_CUT gives "Cut" with 't' in English and "Izreži" with 'I' in
		 * Slovenian.
		 */
		public String getName() {
			return getName(Settings.LANGUAGE);
		}
		
		/**
		 * Delegates with Settings.LANGUAGE, so the character comes from the name in the current
		 * language.
		 */
		public int getMnemonic() {
			return getMnemonic(Settings.LANGUAGE);
		}
		
		/**
		 * Empty for the top-level menus FILE, EDIT, SEARCH, RUN, OPTIONS, WINDOW and HELP.
		 */
		public String getDescription() {
			return getDescription(Settings.LANGUAGE);
		}
		
	}
	
}
