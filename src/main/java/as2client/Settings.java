package as2client;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class Settings {
  /**
   * Reading this field calls getInstance, so loading the class already reads both settings files.
   */
  public static final int LANGUAGE = getInstance().getCurrentLanguageNum();

  /**
   * Single settings element: sequence or node.
   * <br><br>
   * NOTE: "tozd" in "sozd" are positional (similar as in XML file).
   */
  private static abstract class Element {
    private String name;
    private String path;

    public Element(String name, String path) {
      this.name = name;
      this.path = path;
    }

    public String getName() {
      return name;
    }
    public String getPath() { return path; }

    public abstract String type();

    /**
     * Zapiše XML podatke tega elementa nastavitve v XML datoteko
     *
     * @param wr
     *          - Writer, v katerega se zapisujejo podatki
     * @throws IOException
     */
    public void writeXML(Writer wr, boolean def, int indent) throws IOException {
      wr.write(Common.spaces(indent));
      wr.write(String.format("<%s name=\"%s\"", type(), name));
    }

    public String toString(int indent) {
      return String.format("%s%s: name = %s", Common.spaces(indent), type(), name);
    }
    @Override
    public String toString() { return toString(0); }
  }


  private static class Tozd extends Element {
    private String type;        // "Integer", "Boolean", "Color" or anything else (String)
    private Object defaultValue;
    private Object currentValue;

    public Tozd(String name, String path, String type, Object defaultValue) {
      super(name, path);
      this.type = type;
      this.defaultValue = defaultValue;
      this.currentValue = defaultValue;
    }

    public String getType() { return type; }
    public Object getDefaultValue() { return defaultValue; }
    public Object getCurrentValue() { return currentValue; }

    public void setCurrentValue(Object value) { currentValue = value; }

    @Override
    public String type() { return "tozd"; }

    /**
     * Write data of "tozd" into XML file.
     *
     * @param wr    - open writer
     * @param def   - true -> default values, false -> current values
     * @param indent- indent for current level
     * @throws IOException
     */
    @Override
    public void writeXML(Writer wr, boolean def, int indent) throws IOException {
      super.writeXML(wr, def, indent);
      wr.write(String.format(" type=\"%s\" value=\"%s\"/>", type, Common.XML.escape(valueToString(def))));
      wr.write("\n");
    }

    private String valueToString(boolean def) {
      Object value = def ? defaultValue : currentValue;
      if(value instanceof Color) {
        return Common.colorToString((Color)value);
      }
      return value.toString();
    }

    @Override
    public String toString(int indent) {
      return String.format("%s, type = %s, value = %s%n", super.toString(indent), type, currentValue);
    }
  }


  /**
   * Settings "sequence".<br>
   * Sequence contains nodes and/or sequences.
   */
  private static class Sozd extends Element {
    private List<Element> elements = new ArrayList<>();
    private Map<String, Element> name2element= new HashMap<>();

    public Sozd(String name, String path) {
      super(name, path);
    }

    public void add(Element e) {
      elements.add(e);
      name2element.put(e.getName(), e);
    }

    @Override
    public String type() { return "sozd"; }


    /**
     * Poišče podniz (node ali sequence).
     *
     * @param path
     *          - pot sestavljena iz imen sozdov, ločenih s piko
     * @return - podelement
     */
    public Element subelement(String path) {
      // Goes down one level per dot, so "font.size" finds font, then size within it. A missing
      // middle component gives null, and the next step then throws NullPointerException; a Tozd
      // met in the middle throws ClassCastException.
      String[] components = path.split("\\.");

      Element current = this;
      for(String component: components) {
        current = ((Sozd)current).name2element.get(component);
      }
      return current;
    }


    /**
     * Save data of this sequence into writer, used for XML creation.
     * The result is stored in XML file for current settings.
     *
     * @param wr
     *          - writer
     * @throws IOException
     */
    @Override
    public void writeXML(Writer wr, boolean def, int indent) throws IOException {
      super.writeXML(wr, def, indent);
      wr.write(">");
      wr.write("\n");
      // Children are indented four spaces deeper than their sozd.
      indent += 4;

      for (Element el: elements) {
        el.writeXML(wr, def, indent);
      }

      indent -= 4;
      wr.write(Common.spaces(indent));
      wr.write("</sozd>");
      wr.write("\n");
      wr.write("\n");
    }

    @Override
    public String toString(int indent) {
      StringBuilder builder = new StringBuilder();
      builder.append(super.toString(indent));
      builder.append(String.format("%n"));

      for(Element element: elements) {
        builder.append(element.toString(indent+4));
      }
      return builder.toString();
    }
  }


  private static final String[] SOZD_NAME = {
    "leftSide",
    "rightSide",
    "executionWindow",
    "mainWindow"
  };
  public static final int IX_LEFT_SIDE = 0;
  public static final int IX_RIGHT_SIDE = 1;
  public static final int IX_EXECUTION_WINDOW = 2;
  public static final int IX_MAIN_WINDOW = 3;

  private static final String DEFAULT = "defaultSettings.xml";
  private static final String CURRENT = "settings.xml";

  private static Settings settings = null;

  private Sozd mainSozd;
  /** path -> Element */
  private Map<String, Element> path2element = new HashMap<>();


  /** Singleton */
  public static Settings getInstance() {
    if (settings == null) {
      settings = new Settings();
      settings.read();
    }
    return settings;
  }

  /**
   * @param leftSide
   *          - left (true) or right (false) side
   * @return name of element that stores settings for given side
   */
  public static String getSozdName(boolean leftSide) {
    // Only indexes 0 and 1 are sides; passing any other number to the int overload picks the
    // execution or main window group instead.
    return SOZD_NAME[leftSide ? IX_LEFT_SIDE : IX_RIGHT_SIDE];
  }

  /**
   * @param ixSide
   *          - IX_LEFT_SIDE or IX_RIGHT_SIDE
   * @return name of element that stores settings for given side
   */
  public static String getSozdName(int ixSide) {
    return SOZD_NAME[ixSide];
  }


  /* Disable (other) creation of Settings instance */
  private Settings() {}


  private Tozd findTozd(String path) {
    return (Tozd)path2element.get(path);
  }

  public Object getDefaultValue(String path) {
    return findTozd(path).getDefaultValue();
  }

  public Object getCurrentValue(String path) {
    return findTozd(path).getCurrentValue();
  }

  /**
   * Returns current / default value of an element.
   *
   * @param current
   *          true -> return current value
   * @param path
   *          - path in setting tree
   * @return - current / default value
   */
  public Object getValue(boolean current, String path) {
    return current ? getCurrentValue(path) : getDefaultValue(path);
  }

  public void setCurrentValue(String path, Object value) {
    findTozd(path).setCurrentValue(value);
  }


  public String getCurrentColorScheme(boolean leftSide) {
    String key = getSozdName(leftSide) + ".colorScheme";

    // A saved scheme name that no longer exists falls back to the default from
    // defaultSettings.xml.
    String name = (String)getCurrentValue(key);
    if(ColorSchemes.getInstance().schemeExists(name)) {
      return name;
    }

    return (String)getDefaultValue(key);
  }


  public Font makeCurrentFont(int ixSide) {
    // FIXME: - move to ColorSchemes or leave in Setting ?
    String sozdName = getSozdName(ixSide);
    String name = (String)getCurrentValue(sozdName + ".font.name");
    int size = (Integer)getCurrentValue(sozdName + ".font.size");

    return new Font(name, Font.PLAIN, size);
  }
  public Font makeCurrentFont(boolean leftSide) {
    return makeCurrentFont(leftSide ? IX_LEFT_SIDE : IX_RIGHT_SIDE);
  }


  /* language */

  public int getCurrentLanguageNum() {
    int num = (Integer)getCurrentValue("language");
    // The valid language numbers are 1..LANGUAGE_NAMES.length; anything outside that uses the
    // default.
    if(num <= 0 || num > Strings.LANGUAGE_NAMES.length) {
      num = (Integer)getDefaultValue("language");
    }
    return num;
  }

  public void setCurrentLanguageNum(int num) {
    setCurrentValue("language", num);
  }

  /* Read */

  private void read() {
    // The defaults from resources define the whole tree and every path; settings.xml can only
    // overwrite current values of entries that already exist.
    Node nodeDefault = readXML(DEFAULT, Common.fileFromResources(DEFAULT));
    // The top node is read with initial=true, so its own name is left out of the paths; its
    // children get paths such as "leftSide.font.size".
    mainSozd = (Sozd)processXMLNode(nodeDefault, true, "");

    Node nodeCurrent = readXML(new File(CURRENT));
    if(nodeCurrent != null) {
      completeWithCurrent(nodeCurrent, mainSozd);
    }
  }


  /**
   * Reads settings from a XML document.
   * The settings start with a node sozd
   *
   * @param filename   - only for reporting error
   * @param stream     - stream with the XML document
   * @return - first sozd node
   */
  private Node readXML(String filename, InputStream stream) {
    Node node = null;
    try {
      node = Common.XML.read(stream);
        // skip things before sozd
        while( !node.getNodeName().equals("sozd")) {
          node = node.getNextSibling();
        }

    }
    catch(Exception ex) {
      System.err.println("Napaka pri branju datoteke " + filename);
    }
    return node;
  }
  private Node readXML(File file) {
    try {
      return readXML(file.getName(), new FileInputStream(file));
    } catch (FileNotFoundException ex) {
      // A missing settings.xml is normal on the first run, and the defaults are kept.
      return null;
    }
  }


  /**
   * Reads one node in XML document.
   * Recursively sets contained sub-nodes.
   *
   * @param node
   *          node in XML document that starts with "sozd" or "tozd"
   * @param initial
   *          is it initial set of settings
   * @param path
   *          path of current sequence used for creation of new current element
   * @return - created element
   */
  private Element processXMLNode(Node node, boolean initial, String path) {
    String name = Common.XML.getAttribute(node, "name");
    String nodeType = node.getNodeName();
    Element subnode;

    if(!initial) {
      path = (path.equals("")) ? name : (path + "." + name);
    }
    if(nodeType.equals("tozd")) {

      String type = Common.XML.getAttribute(node, "type");
      String defaultValue = Common.XML.getAttribute(node, "value");
      subnode = new Tozd(name, path, type, valueFromString(type, defaultValue));
    }
    else {
      // sequence
      Sozd sequence = new Sozd(name, path);

      for (Node childNode : Common.XML.overChildren(node)) {
        final String subnodeName = childNode.getNodeName();
        if (subnodeName.equals("tozd") || subnodeName.equals("sozd")) {
          Element subelement = processXMLNode(childNode, false, path);
          sequence.add(subelement);
        }
      }
      subnode = sequence;
    }
    path2element.put(path, subnode);
    return subnode;
  }


  /**
   * Completes mainSozd with current settings
   *
   * @param node
   * @param element
   */
  private void completeWithCurrent(Node node, Element element) {
    String nodeType = node.getNodeName();
    if(nodeType.equals("tozd")) {
      String type = Common.XML.getAttribute(node, "type");
      String currentValue = Common.XML.getAttribute(node, "value");

      Tozd tozd = (Tozd)element;
      tozd.setCurrentValue(valueFromString(type, currentValue));
    }
    else {
      Sozd sozd = (Sozd)element;

      for (Node childNode : Common.XML.overChildren(node)) {
        final String subnodeName = childNode.getNodeName();
        if (subnodeName.equals("tozd") || subnodeName.equals("sozd")) {
          String elementName = Common.XML.getAttribute(childNode, "name");
          // Names are looked up one level at a time, so the current file must use the same nesting
          // as the default file.
          Element subelement = sozd.subelement(elementName);
          // entries unknown to the default settings are skipped
          if (subelement != null) {
            completeWithCurrent(childNode, subelement);
          }
        }
      }
    }
  }


  /**
   * Writes current settings into XML file
   */
  public void saveIntoXML() {
    Writer wr = Common.XML.writeHeader(new File(CURRENT));

    try {
      // Writes the current values, not the defaults, in the order of the default tree.
      mainSozd.writeXML(wr, false, 0);
      wr.close();
    } catch (IOException ex) {
      Common.showError(String.format(Strings.FILE_SAVE_ERROR.get(), CURRENT));
      try {
        wr.close();
      } catch (IOException ex2) {
      }
    }
  }

  /**
   * @return (textual) object representation
   */
  @Override
  public String toString() {
    return mainSozd.toString(0);
  }


  /**
   * The type values "Integer", "Boolean" and "Color" are parsed; any other type keeps the raw
   * string. Bad numbers or colours throw NumberFormatException.
   */
  private static Object valueFromString(final String type, final String string) {
    if(type.equals("Integer")) {
      return Integer.parseInt(string);
    }
    else if(type.equals("Boolean")) {
      return Boolean.parseBoolean(string);
    }
    else if(type.equals("Color")) {
      return Color.decode(string);
    }
    else {
      return string;
    }
  }
}
