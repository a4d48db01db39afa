/*
 * Checks that Settings and ColorSchemes survive a save and a fresh read by nulling each
 * singleton's static field with TestApp.setField, so the next getInstance builds a new object from
 * the saved files. Each test keeps the running instance, and its finally block puts it back and
 * saves it again, so the files end as the rest of the suite expects them.
 */
package as2client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the Settings and Color Schemes dialogs save is read back at the next start. Each test
 * reads the files anew, as a new start does, and puts the running program's own objects back.
 */
class SettingsTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    private static Settings nextStartsSettings() throws Exception {
        // With the field null, getInstance creates and loads a new Settings, as a new start would.
        TestApp.setField(Settings.class, "settings", null);
        return Settings.getInstance();
    }

    private static ColorSchemes nextStartsSchemes() throws Exception {
        TestApp.setField(ColorSchemes.class, "colorSchemes", null);
        return ColorSchemes.getInstance();
    }

    @Test
    void savedSettingsAreReadAtTheNextStart() throws Exception {
        Settings running = Settings.getInstance();
        try {
            Settings settings = nextStartsSettings();
            // The values cover a colour, an integer, a boolean, a font name and a string with XML
            // special characters, so each kind is written and read back.
            settings.setCurrentValue("executionWindow.foreground", new Color(0x12, 0xAB, 0xEF));
            settings.setCurrentValue("tabIndent", 7);
            settings.setCurrentValue("mainWindow.placement.maximized", true);
            settings.setCurrentValue("rightSide.font.name", "Serif");
            settings.setCurrentValue("rightSide.colorScheme", "<Tom & \"Jerry\">");
            settings.setCurrentLanguageNum(Strings.SLOVENIAN);
            settings.saveIntoXML();

            Settings next = nextStartsSettings();
            assertEquals(new Color(0x12, 0xAB, 0xEF), next.getCurrentValue("executionWindow.foreground"));
            assertEquals(7, next.getCurrentValue("tabIndent"));
            // Only the current value changes; the default of tabIndent stays 4.
            assertEquals(4, next.getDefaultValue("tabIndent"));
            assertEquals(true, next.getCurrentValue("mainWindow.placement.maximized"));
            // makeCurrentFont(false) builds the right side's font from the saved name; plain style
            // and size 14 are expected here.
            assertEquals(new Font("Serif", Font.PLAIN, 14), next.makeCurrentFont(false));
            assertEquals("<Tom & \"Jerry\">", next.getCurrentValue("rightSide.colorScheme"));
            assertEquals(Strings.SLOVENIAN, next.getCurrentLanguageNum());
        } finally {
            TestApp.setField(Settings.class, "settings", running);
            running.saveIntoXML();
        }
    }

    @Test
    void userSchemesAreSavedAndReadBackBesideTheBuiltinOnes() throws Exception {
        ColorSchemes running = ColorSchemes.getInstance();
        try {
            // Without colorSchemes.xml in the working directory only the two built-in schemes are
            // read.
            new File("colorSchemes.xml").delete();
            ColorSchemes schemes = nextStartsSchemes();
            assertEquals(2, schemes.schemeCount());
            assertTrue(schemes.isBuiltin("Classic") && schemes.isBuiltin("Dark"));

            // With no user scheme yet, proposeName gives the "myScheme1" that the later lookups
            // use.
            ColorSchemes.ColorScheme mine = new ColorSchemes.ColorScheme(schemes.proposeName(), false);
            mine.copyFrom(schemes.getScheme(0));
            mine.setColor(ColorSchemes.Key.KEYWORDS, new Color(0x80, 0x00, 0x40));
            mine.setAttribute(ColorSchemes.Key.KEYWORDS, false, true);
            mine.setColor(ColorSchemes.Key.BACKGROUND, Color.YELLOW);
            schemes.add(mine);
            ColorSchemes.ColorScheme quoted = new ColorSchemes.ColorScheme("<Tom & \"Jerry\">", false);
            quoted.copyFrom(schemes.getScheme(1));
            schemes.add(quoted);
            schemes.saveUserDefined();

            ColorSchemes next = nextStartsSchemes();
            // The two built-in schemes plus the two saved ones.
            assertEquals(4, next.schemeCount());
            assertFalse(next.isBuiltin("myScheme1") || next.isBuiltin("<Tom & \"Jerry\">"));
            ColorSchemes.ColorAttributes keywords = next.getCA("myScheme1", "keywords");
            assertEquals(new Color(0x80, 0x00, 0x40), keywords.getColor());
            assertTrue(keywords.isBold() && keywords.isItalic());
            assertEquals(Color.YELLOW, next.findScheme("myScheme1").getColor("background"));
            // Keys left alone keep the attributes copied in, here 0.
            assertEquals(0, next.getCA("myScheme1", "ordinaryText").getAttributes());
        } finally {
            TestApp.setField(ColorSchemes.class, "colorSchemes", running);
            running.saveUserDefined();
        }
    }
}
