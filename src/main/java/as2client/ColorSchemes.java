/*
 * Holds the syntax-coloring schemes: each scheme maps a Key to a color plus bold and italic flags
 * stored as Font style bits. The singleton first loads built-in schemes from a bundled resource,
 * then user-defined ones from colorSchemes.xml in the working directory. The registry keeps a
 * list, a name index and three combo box models in step, and add and removeScheme update all of
 * them together. saveUserDefined writes only the non-built-in schemes back to the user file.
 */
package as2client;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.MutableComboBoxModel;

import org.w3c.dom.Node;

public class ColorSchemes
{
    private static final String BUILTIN = "builtinColorSchemes.xml";
    private static final String USER_DEFINED = "colorSchemes.xml";

    /**
     * Each key carries its XML element name, its dialog label and whether bold or italic may be
     * set; find maps an element name to a key and gives null for unknown names.
     */
    public enum Key {
        BACKGROUND("background", Strings.CS_BACKGROUND, false),
        ORDINARY_TEXT("ordinaryText", Strings.CS_ORDINARY_TEXT, true),
        KEYWORDS("keywords", Strings.CS_KEYWORDS, true),
        STRINGS("strings", Strings.CS_STRINGS, true),
        COMMENTS("comments", Strings.CS_COMMENTS, true),
        MATCHING_BRACES("matchingBraces", Strings.CS_MATCHING_BRACES, false),
        COMPILATION_ERRORS("compilationErrors", Strings.CS_COMPILATION_ERRORS, false);

        private String xml;
        private Strings dialog;
        private boolean attributesSettable;

        /**
         * Filled in a static block, which runs after all constants are created, so values() is
         * complete there.
         */
        private static final Map<String, Key> name2key;

        static {
            name2key = new HashMap<>();
            for (Key key: Key.values())
                name2key.put(key.xml, key);
        }

        Key(String xml, Strings dialog, boolean attributes)
        {
            this.xml = xml;
            this.dialog = dialog;
            attributesSettable = attributes;
        }

        public String getNameInDialog()
        {
            return dialog.get();
        }

        public String getNameInXML()
        {
            return xml;
        }

        public boolean canAttributesBeSet()
        {
            return attributesSettable;
        }

        public static Key find(String name)
        {
            return name2key.get(name);
        }
    }

    /**
     * Style flags are Font.BOLD and Font.ITALIC OR'd together, so bold italic is 1 | 2 = 3 and
     * plain is 0.
     */
    public static class ColorAttributes
    {
        private Color color;
        private int attributes;

        private ColorAttributes(Color color, int attributes)
        {
            this.color = color;
            this.attributes = attributes;
        }

        private ColorAttributes(Color color, boolean bold, boolean italic)
        {
            this.color = color;

            attributes = 0;

            if (bold)
                attributes |= Font.BOLD;

            if (italic)
                attributes |= Font.ITALIC;
        }

        public ColorAttributes(String color, String attributes)
        {
            // Color.decode accepts forms like "#RRGGBB" or "0x..." and throws
            // NumberFormatException otherwise.
            this.color = Color.decode(color);
            this.attributes = decodeAttributes(attributes);
        }

        public ColorAttributes(ColorAttributes ca)
        {
            // Sharing the Color is fine since java.awt.Color is immutable.
            this.color = ca.color;
            this.attributes = ca.attributes;
        }

        public Color getColor()
        {
            return color;
        }

        public int getAttributes()
        {
            return attributes;
        }

        public boolean isBold()
        {
            return (attributes & Font.BOLD) == Font.BOLD;
        }

        public boolean isItalic()
        {
            return (attributes & Font.ITALIC) == Font.ITALIC;
        }

        /**
         * Splits on a literal "|" (escaped because split takes a regex) and ignores unknown
         * tokens: "italic|bold" gives 3, "" gives 0.
         */
        private static int decodeAttributes(String strAttributes)
        {
            String[] ats = strAttributes.split("\\|");
            int attributes = 0;

            for (String at: ats)
            {
                switch (at)
                {
                    case "bold": attributes |= Font.BOLD; break;
                    case "italic": attributes |= Font.ITALIC; break;
                }
            }

            return attributes;
        }

        /**
         * The attributes part appears only for keys that allow styling; with neither flag it is
         * written as attributes="", which decodes back to 0.
         */
        public String toXML(boolean hasAttributes)
        {
            String strAttributes = "";

            if (hasAttributes)
            {
                strAttributes = "attributes=\"";

                boolean bold = isBold();
                boolean italic = isItalic();

                if (bold && italic)
                    strAttributes += "bold|italic";
                else if (bold)
                    strAttributes += "bold";
                else if (italic)
                    strAttributes += "italic";

                strAttributes += "\"";
            }

            return String.format("color=\"%s\" %s", Common.colorToString(color), strAttributes);
        }

        @Override
        public String toString()
        {
            return String.format("%s/%s",  color, attributes);
        }
    }

    public static class ColorScheme
    {
        private String name;
        private boolean builtin;
        /**
         * An EnumMap iterates in Key declaration order, so outputXML writes elements in that
         * order.
         */
        private Map<Key, ColorAttributes> key2ca;

        public ColorScheme(String name, boolean builtin)
        {
            this.name = name;
            this.builtin = builtin;
            this.key2ca = new EnumMap<>(Key.class);
        }

        public String getName()
        {
            return name;
        }

        public boolean isBuiltin()
        {
            return builtin;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String nameBU()
        {
            // "=" marks a built-in scheme and "+" a user one, e.g. "[+] Mine".
            return String.format("[%c] %s", builtin? '=' : '+', name);
        }

        public void add(Key key, String color, String attributes)
        {
            key2ca.put(key, new ColorAttributes(color, attributes));
        }

        public void add(Key key, Color color, boolean bold, boolean italic)
        {
            key2ca.put(key, new ColorAttributes(color, bold, italic));
        }

        /**
         * Copies each attribute object, so later edits to this scheme leave the source untouched;
         * keys missing from the source keep their current values.
         */
        public void copyFrom(ColorScheme scheme)
        {
            for (Map.Entry<Key, ColorAttributes> pair: scheme.key2ca.entrySet())
                key2ca.put(pair.getKey(), new ColorAttributes(pair.getValue()));
        }

        public void setColor(Key key, Color color)
        {
            // A new key starts unstyled; an existing one keeps its bold and italic bits with the
            // new color.
            ColorAttributes ca = key2ca.get(key);

            if (ca == null)
                key2ca.put(key, new ColorAttributes(color, false, false));
            else
                key2ca.put(key, new ColorAttributes(color, ca.getAttributes()));
        }

        // boldOrItalic: true sets the bold flag, false sets the italic flag
        public void setAttribute(Key key, boolean boldOrItalic, boolean value)
        {
            // A key not yet present starts black with only the requested flag, so (key, false,
            // true) gives black italic; otherwise the untouched flag is carried over.
            ColorAttributes ca = key2ca.get(key);

            if (ca == null) {
                boolean bold = boldOrItalic && value;
                boolean italic = !boldOrItalic && value;
                key2ca.put(key, new ColorAttributes(Color.BLACK, bold, italic));
            }
            else {
                boolean bold = boldOrItalic? value : ca.isBold();
                boolean italic = boldOrItalic? ca.isItalic() : value;
                key2ca.put(key, new ColorAttributes(ca.getColor(), bold, italic));
            }
        }

        public static ColorScheme read(Node schemeNode, boolean builtin)
        {
            String name = Common.XML.getAttribute(schemeNode, "name");
            ColorScheme scheme = new ColorScheme(name, builtin);

            // Children without attributes, such as text nodes, are skipped, and elements whose
            // names match no Key are ignored.
            for (Node node: Common.XML.overChildren(schemeNode))
            {
                if (node.hasAttributes()) {
                    String color = Common.XML.getAttribute(node, "color");
                    String attributes = Common.XML.getAttribute(node, "attributes");
                    Key key = Key.find(node.getNodeName());

                    if (key != null)
                        scheme.add(key, color, attributes);
                }
            }

            return scheme;
        }

        public void outputXML(Writer writer, int indent) throws IOException
        {
            writer.write(Common.spaces(indent));
            // The scheme element sits at the given indent, with each key element four spaces
            // deeper; the name is escaped for XML.
            writer.write(String.format("<scheme name=\"%s\">%n", Common.XML.escape(name)));
            indent += 4;

            for (Map.Entry<Key, ColorAttributes> pair: key2ca.entrySet()) {
                Key key = pair.getKey();
                String caXML = pair.getValue().toXML(key.canAttributesBeSet());
                writer.write(Common.spaces(indent));
                writer.write(String.format("<%s %s/>%n", key.getNameInXML(), caXML));
            }

            indent -= 4;
            writer.write(Common.spaces(indent));
            writer.write(String.format("</scheme>%n"));
        }

        /**
         * The string goes through Key.find; an unknown name or a key the scheme lacks yields null.
         */
        public ColorAttributes getCA(String key)
        {
            return key2ca.get(Key.find(key));
        }

        public Color getColor(String key)
        {
            return getCA(key).getColor();
        }

        public int getAttributes(String key)
        {
            return getCA(key).getAttributes();
        }

        @Override
        public String toString()
        {
            return String.format("%s [%b] -> %s", name, builtin, key2ca);
        }
    }

    private static ColorSchemes colorSchemes = null;

    private List<ColorScheme> list;
    private Map<String, ColorScheme> name2scheme;
    /**
     * Two separate models with the same names, so each keeps its own selection; nameModelBU holds
     * the nameBU labels.
     */
    private MutableComboBoxModel[] nameModels;
    private MutableComboBoxModel nameModelBU;

    public static ColorSchemes getInstance()
    {
        if (colorSchemes == null) {
            colorSchemes = new ColorSchemes();
            // Built-ins load first, so they come first in the list and in every model.
            colorSchemes.read(Common.fileFromResources(BUILTIN), true);
            colorSchemes.read(Common.openFile(new File(USER_DEFINED)), false);
        }

        return colorSchemes;
    }

    private ColorSchemes()
    {
        list = new ArrayList<>();
        name2scheme = new HashMap<>();
        nameModels = new MutableComboBoxModel[] { new DefaultComboBoxModel<>(), new DefaultComboBoxModel<>() };
        nameModelBU = new DefaultComboBoxModel<>();
    }

    public MutableComboBoxModel[] getNameModels()
    {
        return nameModels;
    }

    public MutableComboBoxModel getNameModelBU()
    {
        return nameModelBU;
    }

    /**
     * A repeated name leaves both schemes in the list and models while the name index points to
     * the newest.
     */
    public void add(ColorScheme scheme)
    {
        list.add(scheme);
        name2scheme.put(scheme.name, scheme);
        for (MutableComboBoxModel nameModel: nameModels)
            nameModel.addElement(scheme.name);
        nameModelBU.addElement(scheme.nameBU());
    }

    public int schemeCount()
    {
        return list.size();
    }

    public ColorScheme findScheme(String name)
    {
        return name2scheme.get(name);
    }

    public boolean schemeExists(String name)
    {
        return name2scheme.containsKey(name);
    }

    public ColorScheme getScheme(int ix)
    {
        return list.get(ix);
    }

    public void removeScheme(String name)
    {
        // The labelled model entry is found by recomputing nameBU from the stored scheme.
        ColorScheme scheme = name2scheme.get(name);

        if (scheme != null) {
            list.remove(scheme);
            name2scheme.remove(name);
            for (MutableComboBoxModel nameModel: nameModels)
                nameModel.removeElement(name);
            nameModelBU.removeElement(scheme.nameBU());
        }
    }

    /**
     * Tries numbers 1, 2, 3 in the localized format until a name is unused; if the names for 1 and
     * 2 exist, the one for 3 is returned.
     */
    public String proposeName()
    {
        int i = 1;
        String string;

        do {
            string = String.format(Strings.CS_MY_SCHEME.get(), i);
            i++;
        } while (schemeExists(string));

        return string;
    }

    private void read(InputStream stream, boolean builtin)
    {
        Node node = Common.XML.read(stream);

        // Only direct children of the root named "scheme" are read.
        for (Node subnode: Common.XML.overChildren(node)) {
            if (subnode.getNodeName().equals("scheme"))
                add(ColorScheme.read(subnode, builtin));
        }
    }

    /**
     * Built-in schemes are left out because they are reloaded from the resource; on a write error
     * a message is shown and the writer is closed, ignoring a failure to close.
     */
    public void saveUserDefined()
    {
        Writer writer = Common.XML.writeHeader(new File(USER_DEFINED));

        try {
            writer.write(String.format("<colorSchemes>%n"));

            for (ColorScheme scheme: list) {
                if (!scheme.isBuiltin())
                    scheme.outputXML(writer, 4);
            }

            writer.write(String.format("</colorSchemes>%n"));
            writer.close();
        }
        catch (IOException ex) {
            Common.showError(String.format(Strings.FILE_SAVE_ERROR.get(), USER_DEFINED));
            try {
                writer.close();
            }
            catch (IOException ex2) {}
        }
    }

    public ColorAttributes getCA(String schemeName, String key)
    {
        // Looks the scheme up by name, then the key within it through ColorScheme.getCA.
        return name2scheme.get(schemeName).getCA(key);
    }

    public boolean isBuiltin(String schemeName)
    {
        return name2scheme.get(schemeName).isBuiltin();
    }

    @Override
    public String toString()
    {
        return list.toString();
    }
}
