package de.jalberex.AppFramework;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import de.jalberex.AppFramework.commands.AppExit;
import de.jalberex.AppFramework.commands.AppLoadDoc;
import de.jalberex.AppFramework.commands.AppNewDoc;
import de.jalberex.AppFramework.commands.BugReport;
import de.jalberex.AppFramework.commands.Command;
import de.jalberex.AppFramework.commands.DocClose;
import de.jalberex.AppFramework.commands.DocCommandI;
import de.jalberex.AppFramework.commands.DocSave;
import de.jalberex.AppFramework.commands.DocSaveAs;
import de.jalberex.AppFramework.commands.FeatureRequest;
import de.jalberex.AppFramework.messages.DocumentAdded;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import other.ExampleFileFilter;
import other.SplashScreen;

/**
 * Application base class. A singleton that builds its GUI, commands and
 * plugins from an XML configuration file.
 */
public class Application {

	// *************************** CONSTANTS ***************************

	public static String APPLICATION_TAG = "Application";

	public static String PLUGINS_TAG = "Plugins";

	public static String PLUGIN_TAG = "Plugin";

	public static String CLASS_ATT = "Class";

	public static String APP_MENU_BAR_TAG = "AppMenuBar";

	public static String APP_TOOL_BAR_TAG = "AppToolBar";

	public static String DOC_MENU_BAR_TAG = "DocMenuBar";

	public static String DOC_TOOL_BAR_TAG = "DocToolBar";

	public static String NAME_ATT = "Name";

	public static String VERSION_ATT = "Version";

	public static String FILE_EXT_ATT = "FileExtension";

	public static String CLASS_PATH_ATT = "ClassPath";

	public static String ICON_ATT = "Icon";

	public static String SPLASH_ATT = "Splash";

	public static String LOG_LEVEL_ATT = "LogLevel";

	/**
	 * Used when the configuration has no LogLevel attribute, and by getLogger before main has read
	 * it.
	 */
	public static String LOG_LEVEL = Level.WARNING.getName();

	// ************************ END - CONSTANTS ************************

	private Map<String, JButton> toolMap;

	private List<Plugin> loadedPlugins;

	private MessageBus appBus;

	private DocumentTabbedPane tabbedDocPane;

	private static String name;

	private static String fileExtension;

	private JFrame mainFrame;

	private MenuBarXML appMenuBar;

	private MenuBarXML docMenuBar;

	private ToolBarXML appToolBar;

	private ToolBarXML docToolBar;

	private static double version;

	private static String logLevel;

	/**
	 * The internal pasteboard buffer. Contains the last cut/copied data from a
	 * document.
	 */
	private Object clipBoardBuffer = null;

	private static Preferences prefs;

	private ViewFacRegistry viewFacRegistry;

	private DocumentFactory docFac;

	private CommandExecuter executer;

	/**
	 * singleton instance.
	 */
	private static Application instance = null;

	private Map<String, Command> commandRegistry;

	/**
	 * @return Returns the singleton Application instance.
	 */
	public static synchronized Application getInstance() {
		// Lazily creates the single instance; synchronized so concurrent first calls cannot build
		// two.
		if (instance == null) {
			instance = new Application();
		}
		return instance;
	}

	/**
	 * Constructor of the basic Application class.
	 */
	private Application() {
		// Only reachable with instance unset via getInstance, so this rejects any second
		// construction.
		if (instance != null) {
			throw new RuntimeException("Application Class is a singleton!");
		}
		this.toolMap = new HashMap<String, JButton>();
		this.loadedPlugins = new ArrayList<Plugin>();
		this.appBus = new MessageBus();
		this.viewFacRegistry = new ViewFacRegistry();
		this.docFac = new DocumentFactory();
		// The bus runs from construction on, before the GUI or plugins exist.
		this.appBus.startBus();
	}

	/**
	 * @return Returns the name of the application.
	 */
	public static String getName() {
		return name;
	}

	/**
	 * Creates the UI components of the application.
	 */
	private void createComponents(Element root) {
		this.mainFrame = new JFrame();
		this.mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Application.getInstance().executeCommand(AppExit.class.getName());
			}
		});
		this.mainFrame.setTitle(getName());
		String icon = root.getAttribute(ICON_ATT);
		if (icon != null && icon.length() > 0) {
			this.mainFrame.setIconImage(Application.getIcon(icon).getImage());
		}
		Element appMenuBar = (Element) root.getElementsByTagName(APP_MENU_BAR_TAG).item(0);
		this.appMenuBar = new MenuBarXML(this, appMenuBar);
		Element docMenuBar = (Element) root.getElementsByTagName(DOC_MENU_BAR_TAG).item(0);
		this.docMenuBar = new MenuBarXML(this, docMenuBar);
		Element appToolBar = (Element) root.getElementsByTagName(APP_TOOL_BAR_TAG).item(0);
		this.appToolBar = new ToolBarXML(this, appToolBar);
		Element docToolBar = (Element) root.getElementsByTagName(DOC_TOOL_BAR_TAG).item(0);
		this.docToolBar = new ToolBarXML(this, docToolBar);
		// add menu bar
		this.mainFrame.setJMenuBar(this.appMenuBar);
		this.mainFrame.setLayout(new BorderLayout());
		this.mainFrame.add(this.appToolBar, BorderLayout.NORTH);
		this.tabbedDocPane = new DocumentTabbedPane();
		this.mainFrame.add(tabbedDocPane, BorderLayout.CENTER);
		// configure default position
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a default 800x600 frame, e.g. on a 1920x1080 screen defX = 560 and defY = 240.
		int defX = size.width / 2 - 400;
		int defY = size.height / 2 - 300;
		int defWidth = 800;
		int defHeight = 600;

		int x = getPreferences().getInt("MainFrame.x", defX);
		int y = getPreferences().getInt("MainFrame.y", defY);
		// Key spelling must match the one written in exit(), or stored widths are never read back.
		int width = getPreferences().getInt("MainFrame.witdh", defWidth);
		int height = getPreferences().getInt("MainFrame.height", defHeight);
		Rectangle rect = new Rectangle(x, y, width, height);
		this.mainFrame.setBounds(rect);
		this.mainFrame.setLocation(rect.x, rect.y);
	}

	/**
	 * Exits the application after all currently opened documents are closed.
	 */
	public void exit() {
		// Always closes tab 0 because each closed tab is removed; a cancel stops the exit before
		// plugins are finalized or bounds saved.
		while (this.tabbedDocPane.getTabCount() > 0) {
			if (!closeDocument(this.tabbedDocPane.getDocumentAt(0))) {
				// prompted for canceled
				return;
			}
		}
		// finalize plugins
		Iterator iterator = this.loadedPlugins.iterator();
		while (iterator.hasNext()) {
			Plugin aPlugin = (Plugin) iterator.next();
			aPlugin.finalizePlugin();
		}
		// write mainFrame bounds
		Rectangle bounds = this.mainFrame.getBounds();
		getPreferences().putInt("MainFrame.x", bounds.x);
		getPreferences().putInt("MainFrame.y", bounds.y);
		getPreferences().putInt("MainFrame.witdh", bounds.width);
		getPreferences().putInt("MainFrame.height", bounds.height);
		try {
			getPreferences().exportNode(new FileOutputStream("c:/test.xml"));
		} catch (Exception exc) {
		}
		//release resources
		if (this.executer != null) {
			this.executer.stop();
		}
		System.exit(0);
	}

	/**
	 * Closes the documents AppDocument. If the document has changed, it prompts
	 * the user to save.
	 * 
	 * @param doc
	 *            The AppDocument to close.
	 * @return True if the document has been closed Boolean value indicating if
	 *         the document was closed.
	 */
	public boolean closeDocument(AppDocument doc) {
		int result = JOptionPane.YES_OPTION;
		boolean closed = false;
		if (!doc.isModified()) {
			// document was not modified
			closed = true;
		} else {// document was modified, prompt to save
			String fileName;
			if (doc.getFile() == null) {
				fileName = "(untitled)";
			} else {
				fileName = doc.getFile().getPath();
			}
			result = JOptionPane.showConfirmDialog(this.mainFrame, "Save changes to '"
					+ fileName + "'?", "Close", JOptionPane.YES_NO_CANCEL_OPTION);
			// Dismissing the dialog counts as cancel, so the document stays open.
			if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
				// cancel or question closed - not closed
				closed = false;
			} else if (result == JOptionPane.YES_OPTION) {
				// yes save, try and close, depending on result
				closed = saveDocument(doc);
			} else {
				// no - close
				closed = true;
			}
		}
		if (closed) {
			// close - update tabbed Doc Pane
			this.tabbedDocPane.removeDocumentTab(doc);
			// Re-applies menus and tool bars for whatever document is now active, or the
			// application bars if none is.
			this.setActiveDocument(this.getActiveDocument()); // updates
		}
		return closed;
	}

	/**
	 * Helper method to get a logger. Configures the logger with the logging
	 * level read from the configuration file.
	 * 
	 * @param o
	 *            The object whose package names the logger.
	 * @return The configured logger.
	 */
	public static Logger getLogger(Object o) {
		// Loggers are shared per package; each call re-applies the configured level to that shared
		// logger.
		Logger logger = Logger.getLogger(o.getClass().getPackage().getName());
		String levelName = logLevel != null ? logLevel : LOG_LEVEL;
		try {
			Level level = Level.parse(levelName);
			logger.setLevel(level);
		} catch (IllegalArgumentException exc) {
			System.err.println("Logging level " + levelName + " unknown.");
			String defLogLevel = Level.WARNING.getName();
			// An unknown level name is replaced by WARNING both in the preferences and on this
			// logger.
			getPreferences().put(LOG_LEVEL_ATT, defLogLevel);
			logger.setLevel(Level.WARNING);
		}
		return logger;
	}

	//*************************************************************************
	// File Handling

	/**
	 * Loads an xml serialized Document from the specified <code>file</code>.
	 * 
	 * @param file
	 *            The file to load.
	 * @return The loaded AppDocument.
	 */
	public AppDocument loadDocument(File file) {
		AppDocument doc = null;
		try {
			// A null path or a path that is not a regular file yields null without an exception.
			if (file != null && file.isFile()) {
				FileInputStream fis = new FileInputStream(file);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities of loaded documents
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				Document document = factory.newDocumentBuilder().parse(fis);
				Element element = document.getDocumentElement();
				doc = this.docFac.fromXML(element);
				fis.close();
				// The file is attached only after a successful parse, so a failed load leaves no
				// half-built document.
				doc.setFile(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including malformed XML, reaches the caller as this RuntimeException.
			throw new RuntimeException("Could not load file.");
		}
		return doc;
	}

	/**
	 * Saves the Document of an AppDocument by serializing it to an xml file. If
	 * the current file of the document is null, the user is prompted for file
	 * location and file name.
	 * 
	 * @param doc
	 *            The document to save.
	 * @return Boolean indicating of the document was saved.
	 */
	public boolean saveDocument(AppDocument doc) {
		// If the user cancels the dialog the file stays null and the method returns false.
		if (doc.getFile() == null) {
			setFile(doc);
		}
		if (doc.getFile() != null) {
			try {
				Document document = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().newDocument();
				doc.saveDocument(document);
				// Use a Transformer for output
				TransformerFactory tFactory = TransformerFactory.newInstance();
				Transformer transformer = tFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				DOMSource source = new DOMSource(document);
				FileOutputStream fos = new FileOutputStream(doc.getFile());
				StreamResult result = new StreamResult(fos);
				// write to file
				transformer.transform(source, result);
				fos.close();
				// write as xml - TODO should be optional - debug
				// (beside the document: its extension becomes .xml, a .xml document gets one more)
				String path = doc.getFile().getPath();
				// For example "a/b.doc" gives "a/b.xml", "a/b" gives "a/b.xml" and "a/b.xml" gives
				// "a/b.xml.xml", so the copy never overwrites the document.
				FileWriter fwig = new FileWriter(path.endsWith(".xml") ? path + ".xml"
						: path.replaceFirst("(\\.[^.\\\\/]*)?$", ".xml"));
				XStream xstream = new XStream(new DomDriver());
				xstream.registerConverter(new AppDocument.DocConverter(xstream
						.getMapper()));
				xstream.toXML(doc, fwig);
				fwig.close();
				// update UI
				this.tabbedDocPane.updateTitle(doc);
				return true;
			} catch (Exception exc) {
				exc.printStackTrace();
				throw new RuntimeException("Could not save file.");
			}
		}
		return false;
	}

	/**
	 * Gets the directory of the user space.
	 * 
	 * @return String containing user space directory path.
	 */
	public static String getUserDir() {
		String userDir = null;
		userDir = System.getProperty("user.home");
		if (userDir == null) {
			userDir = "";
		}
		return userDir;
	}

	/**
	 * Prompts the user for a file with an open or save dialog. If the chosen
	 * file name has no extension, the application's file extension is added.
	 * 
	 * @param selected
	 *            The initially selected file, or null.
	 * @param save
	 *            True for a save dialog, false for an open dialog.
	 * @param fileExt
	 *            The file extensions accepted by the filter.
	 * @param desc
	 *            The description of the filter.
	 * @return The chosen file, or null if the user canceled.
	 */
	public static File chooseFile(File selected, boolean save, String[] fileExt, String desc) {
		String userDir = getUserDir();
		// Starts in the last used directory, or the user's home on first use.
		String lastDirectory = getPreferences().get("lastdir", userDir);
		JFileChooser fc = new JFileChooser(lastDirectory);
		ExampleFileFilter filter = new ExampleFileFilter();
		for (int i = 0; i < fileExt.length; ++i) {
			filter.addExtension(fileExt[i]);
		}
		filter.setDescription(desc);
		fc.setFileFilter(filter);
		if (selected != null) {
			fc.setSelectedFile(selected);
		}
		int returnVal;
		if (save) {
			// save dialog
			returnVal = fc.showSaveDialog(getInstance().getMainFrame());
		} else {
			// load dialog
			returnVal = fc.showOpenDialog(getInstance().getMainFrame());
		}

		// Only CANCEL_OPTION is treated as no choice.
		if (returnVal == JFileChooser.CANCEL_OPTION) {
			// cancel (disregard changes)
			return null;
		}
		File file = fc.getSelectedFile();
		// remember last file location
		getPreferences().put("lastdir", file.getParent());
		// add extension if case
		try {
			String path = file.getCanonicalPath();
			// check if file name contains '.'
			if (file.getName().lastIndexOf('.') == -1) {
				path += "." + getFileExtension();
				file = new File(path);
			}
		} catch (IOException exc) {
			exc.printStackTrace();
			throw new RuntimeException("Could not check file extension.");
		}
		return file;
	}

	/**
	 * Prompts the user for a new File for an AppDocument. A file saving
	 * dialog is displayed.
	 * 
	 * @param doc
	 *            The AppDocument that needs a file.
	 * @return True if a file was chosen, False if user canceled.
	 */
	public boolean setFile(AppDocument doc) {
		File f = chooseFile(null, true, new String[] { getFileExtension() }, getName()
				+ " Documents");
		// A chosen directory is rejected and leaves the document without a file.
		if (f != null && !f.isDirectory()) {
			getPreferences().put("lastdir", f.getParent());
			doc.setFile(f);
			return true;
		}
		return false;
	}

	/**
	 * Reads in the root element of the XML Configuration file.
	 *
	 * @param configFile The path of the configuration file.
	 */
	private static Element readRootElement(String configFile) {
		Document document = null;
		try {
			File file = new File(configFile);
			// Any missing or non-regular path ends in the RuntimeException below.
			if (file == null || !file.isFile()) {
				throw new RuntimeException();
			}
			FileInputStream fis = new FileInputStream(file);
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not load configuration file.");
		}
		return document.getDocumentElement();
	}

	
	
	/**
	 * Runs the program and shows the GUI of this application. 
	 * @param argv The program arguments.
	 */
	public static void main(String[] argv) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		try {
			// argv[0] must name the configuration file; a missing argument is wrapped and rethrown
			// at the end of main.
			Element root = readRootElement(argv[0]);

			// All setup runs on the event dispatch thread; main returns only once the frame has
			// been shown.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// application properties
					if (root.hasAttribute(FILE_EXT_ATT)) {
						fileExtension = root.getAttribute(FILE_EXT_ATT);
					} else {
						// Messages logged before LogLevel is read use the default level.
						getLogger(this).severe(
								"root element does not define " + FILE_EXT_ATT
										+ " attribute. Element: " + root.toString());
					}
					if (root.hasAttribute(NAME_ATT)) {
						name = root.getAttribute(NAME_ATT);
					} else {
						getLogger(this).severe(
								"root element does not define " + NAME_ATT
										+ " attribute. Element: " + root.toString());
					}
					if (root.hasAttribute(VERSION_ATT)) {
						try {
							version = Double.parseDouble(root.getAttribute(VERSION_ATT));
						} catch (NumberFormatException e) {
							// set default
							version = 0.0;
							// warn
							getLogger(this).warning(
									"root element, " + VERSION_ATT
											+ " attribute is not a double. Element: "
											+ root.toString());
						}
					} else {
						// set default value, but no logging required.
						version = 0.0;
					}
					// From here on getLogger uses the configured level.
					if (root.hasAttribute(LOG_LEVEL_ATT)) {
						logLevel = root.getAttribute(LOG_LEVEL_ATT);
					} else {
						logLevel = LOG_LEVEL;
					}
					// initialize preferences, map to USER application name
					try {
						// Preferences must exist before createComponents, which reads the frame
						// bounds from them.
						prefs = Preferences.userRoot().node(name);
					} catch (SecurityException se) {
						getLogger(this).severe(
								"You do not have sufficient OS privileges.");
						throw se;
					}
					Application application = Application.getInstance();

					String classPath = root.getAttribute(CLASS_PATH_ATT);
					// add to current classpath
					String old = System.getProperty("java.class.path");
					if (classPath != null && classPath.length() > 0) {
						System.setProperty("java.class.path", old + ";" + classPath);
						// the property alone loads nothing: plugins load through a loader with these paths
						String[] paths = classPath.split(File.pathSeparator);
						URL[] urls = new URL[paths.length];
						try {
							for (int i = 0; i < paths.length; i++) {
								urls[i] = new File(paths[i]).toURI().toURL();
							}
						} catch (MalformedURLException e) {
							throw new RuntimeException(e);
						}
						// Must be installed before loadPlugins, which resolves plugin classes
						// through the context class loader; the application loader stays the
						// parent.
						Thread.currentThread().setContextClassLoader(
								new URLClassLoader(urls, Application.class.getClassLoader()));
					}

					// create application GUI
					application.createComponents(root);

					// register default commands
					application.registerCommands();

					// load plugins
					Element pluginElement = (Element) root.getElementsByTagName(
							PLUGINS_TAG).item(0);
					// No splash screen is passed here, so plugin loading reports no progress.
					application.loadPlugins(pluginElement, null);

					// show the GUI
					application.getMainFrame().setVisible(true);
				}
			});
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Registers all default application commands.
	 */
	private void registerCommands() {
		// app commands
		this.registerCommand(new AppExit());
		this.registerCommand(new AppLoadDoc());
		this.registerCommand(new AppNewDoc());
		this.registerCommand(new BugReport());
		this.registerCommand(new FeatureRequest());
		// doc commands
		this.registerCommand(new DocSave());
		this.registerCommand(new DocSaveAs());
		this.registerCommand(new DocClose());
	}

	/**
	 * Load plugins.
	 * 
	 * @param pluginsNode
	 *            The Plugins Node.
	 * @param splash
	 *            The splash screen to update, or null.
	 */
	private void loadPlugins(Element pluginsNode, SplashScreen splash) {
		NodeList children = pluginsNode.getElementsByTagName(PLUGIN_TAG);
		// startProgress for splash Screen
		int startProgress = 0;
		if (splash != null) {
			startProgress = splash.getProgress();
		}
		int maxProgress = 100;
		// Integer division, e.g. 3 plugins from 0 give steps of 33 and finish at 99, not 100.
		int inc = children.getLength() > 0 ? (maxProgress - startProgress) / children.getLength() : 0;

		for (int i = 0; i < children.getLength(); ++i) {
			Node item = children.item(i);
			if (item instanceof Element) {
				Element pluginNode = (Element) item;
				if (pluginNode.getNodeName() != null) {
					// A Plugin element without Class aborts startup, while a missing class below
					// only logs a warning.
					if (!pluginNode.hasAttribute(CLASS_ATT)) {
						throw new RuntimeException(
								"Element 'Plugin' must have attribute 'Class'.");
					}
					String className = pluginNode.getAttribute(CLASS_ATT);
					try {
						Class clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
						if (Plugin.class.isAssignableFrom(clazz)) {
							// Plugins are initialized in document order, and only successfully
							// initialized ones are finalized on exit.
							Plugin plugin = (Plugin) clazz.newInstance();
							plugin.initializePlugin();
							this.loadedPlugins.add(plugin);
						} else {
							// A class that is not a Plugin aborts startup rather than being
							// skipped.
							throw new RuntimeException("Plugins must implement "
									+ Plugin.class.getName() + ".");
						}
					} catch (ClassNotFoundException e) {
						getLogger(this).warning(
								"Plugin Class " + className + " not found.");
					} catch (IllegalAccessException e) {
						getLogger(this).warning(
								"Plugin Class " + className
										+ " does not have a public default constructor.");
					} catch (InstantiationException e) {
						getLogger(this).warning(
								"Plugin Class " + className
										+ " is an interface or an abstract class.");
					}
				}
			}
			// update splash Screen progress
			if (splash != null) {
				startProgress += inc;
				splash.setProgress(startProgress);
			}
		}
	}

	/**
	 * Returns the application's basic MessageBus for application wide
	 * communication.
	 * 
	 * @return The Application application bus.
	 */
	public MessageBus getBus() {
		return this.appBus;
	}

	/**
	 * Returns the currently active document.
	 * 
	 * @return The active document Component or null if none.
	 */
	public AppDocument getActiveDocument() {
		return this.tabbedDocPane.getActiveDocument();
	}

	/**
	 * Returns the currently active document main panel.
	 * 
	 * @return The active document main panel or null if none.
	 */
	public ViewMainPanel getActivePanel() {
		return this.tabbedDocPane.getActivePanel();
	}

	/**
	 * Adds a AppDocument Document to be a Application Document, that is displayed.
	 * Puts the Document in its document Tab.
	 * 
	 * @param doc
	 *            The open AppDocument Document.
	 */
	public void addDocument(AppDocument doc) {
		ViewMainPanel panel = new ViewMainPanel(doc);
		this.tabbedDocPane.addDocumentTab(panel);
		this.getBus().send(new DocumentAdded(doc));
	}

	/**
	 * Sets the Document <code>doc</code> as active document. If
	 * <code>doc</code> is null, there is no active document.
	 * 
	 * @param doc
	 *            The new Document to be active.
	 */
	public void setActiveDocument(final AppDocument doc) {
		AppDocument oldDoc = this.getActiveDocument();
		// With no document the application bars are restored even when none was active before.
		if (doc == null) {
			this.mainFrame.setJMenuBar(this.appMenuBar);
			this.mainFrame.remove(this.docToolBar);
			this.mainFrame.add(this.appToolBar, BorderLayout.NORTH);
		}
		// Selecting the already active document leaves the bars untouched.
		if (oldDoc != doc) {
			if (oldDoc != null) {
				// remove document toolbar
				this.mainFrame.setJMenuBar(this.appMenuBar);
				this.mainFrame.remove(this.docToolBar);
				this.mainFrame.add(this.appToolBar, BorderLayout.NORTH);
			}
			if (doc != null) {
				// When switching between two documents the bars are first reset and then swapped
				// back to the document bars.
				this.tabbedDocPane.setActiveDocument(doc);
				// add document toolbar
				this.mainFrame.setJMenuBar(this.docMenuBar);
				this.mainFrame.remove(this.appToolBar);
				this.mainFrame.add(this.docToolBar, BorderLayout.NORTH);
			}
		}
		// Needed after adding and removing components so the frame lays out the swapped tool bar.
		this.mainFrame.validate();
	}

	/**
	 * @return the Application prefereces
	 */
	public static Preferences getPreferences() {
		return prefs;
	}

	/**
	 * @return Returns the fileExtension.
	 */
	public static String getFileExtension() {
		return fileExtension;
	}

	/**
	 * @return the mainFrame
	 */
	public JFrame getMainFrame() {
		return this.mainFrame;
	}

	/**
	 * @return the docFac
	 */
	public DocumentFactory getDocumentFactory() {
		return this.docFac;
	}

	/**
	 * Loads a icon by name from the java resource path res/icons.
	 * 
	 * @param iconName
	 *            The name of the icon.
	 * @return The ImageIcon, or an empty ImageIcon if none is found.
	 */
	public static ImageIcon getIcon(String iconName) {
		// The leading slash resolves the name from the class path root; an unknown name gives an
		// empty icon instead of failing.
		URL url = Application.class.getResource("/res/icons/" + iconName);
		if (url != null) {
			return new ImageIcon(url);
		}
		return new ImageIcon();
	}

	/**
	 * Registers a new Command.
	 * 
	 * @param command The command to register.
	 */
	public void registerCommand(Command command) {
		if (this.commandRegistry == null) {
			this.commandRegistry = new HashMap<String, Command>();
		}
		// Keyed by command ID, so a later registration with the same ID replaces the earlier one.
		this.commandRegistry.put(command.getID(), command);
	}

	/**
	 * Executes the command registered with id <code>commandId</code>. If no
	 * command with <code>commandId</code> is registered, no command is
	 * executed. Command executing is managed via a CommandExecuter.
	 * 
	 * @param commandId
	 *            The id of the command (usually the class name).
	 * @return Boolean value indicating whether the command could be executed.
	 */
	public boolean executeCommand(String commandId) {
		Command command = this.commandRegistry.get(commandId);
		if (command == null) {
			getLogger(this).warning(
					"Command ID:" + commandId + " is not registered.");
			return false;
		}
		return executeCommand(command);
	}

	/**
	 * Executes the specified Command. Command executing is managed via a
	 * CommandExecuter.
	 * 
	 * @param command
	 *            The Command to execute.
	 * @return Boolean value indicating whether the command could be executed.
	 */
	public boolean executeCommand(Command command) {
		// Document commands are bound to the current active document before each run; with no
		// active document nothing runs and false is returned.
		if (command instanceof DocCommandI) {
			// only execute if active doc
			if (this.getActiveDocument() == null) {
				return false;
			}
			((DocCommandI) command).initDependencies(this.getActiveDocument());
		}
		// Created on first use with the main frame; exit stops it only if some command ran.
		if (this.executer == null) {
			this.executer = new CommandExecuter(this.mainFrame);
		}
		return this.executer.execute(command);
	}

	/**
	 * @return the appMenuBar
	 */
	public MenuBarXML getAppMenuBar() {
		return this.appMenuBar;
	}

	/**
	 * @return the docMenuBar
	 */
	public MenuBarXML getDocMenuBar() {
		return this.docMenuBar;
	}

	/**
	 * @return the docToolBar
	 */
	public ToolBarXML getDocToolBar() {
		return this.docToolBar;
	}

	/**
	 * @return Returns the clipBoardBuffer.
	 */
	public Object getClipBoardBuffer() {
		return clipBoardBuffer;
	}

	/**
	 * @param clipBoardBuffer
	 *            The clipBoardBuffer to set.
	 */
	public void setClipBoardBuffer(Object clipBoardBuffer) {
		this.clipBoardBuffer = clipBoardBuffer;
	}

	/**
	 * Sets the bounds for a <code>window</code> such that it is centered upon
	 * the application's main frame, kept within the screen.
	 * 
	 * @param window
	 *            The window to center.
	 */
	public static void center(Window window) {
		Dimension ss = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		int w = window.getWidth();
		int h = window.getHeight();
		Rectangle bounds = null;
		// Centers on the visible main frame, otherwise on the middle of the screen, e.g. a 400x300
		// window on a 1920x1080 screen lands at 760,390.
		if (getInstance() != null && getInstance().getMainFrame() != null
				&& getInstance().getMainFrame().isVisible()) {
			JFrame mainFrame = getInstance().getMainFrame();
			bounds = new Rectangle(mainFrame.getLocationOnScreen(), mainFrame.getSize());
		} else {
			bounds = new Rectangle(((int) ss.getWidth() / 2), ((int) ss.getHeight() / 2),
					0, 0);
		}
		int x = (int) bounds.getCenterX() - w / 2;
		int y = (int) bounds.getCenterY() - h / 2;
		// Pulls the window back onto the screen when centering would push it past an edge.
		if (x < 0) {
			x = 0;
		} else if ((x + w) > ss.getWidth()) {
			x = (int) ss.getWidth() - w;
		}
		if (y < 0) {
			y = 0;
		} else if ((y + h) > ss.getHeight()) {
			y = (int) ss.getHeight() - h;
		}
		window.setBounds(x, y, w, h);
	}

	/**
	 * @return the viewFacRegistry
	 */
	public ViewFacRegistry getViewFacRegistry() {
		return this.viewFacRegistry;
	}

	// **************************************************************************

	public static int readInt(Element elem, String att, int defValue) {
		// A missing or non-numeric attribute leaves defValue.
		int result = defValue;
		try {
			result = Integer.parseInt(elem.getAttribute(att));
		} catch (Exception exc) {
		}
		return result;
	}

	public static boolean readBoolean(Element elem, String att, boolean defValue) {
		boolean result = defValue;
		try {
			// Anything but "true", ignoring case, gives false.
			result = Boolean.valueOf(elem.getAttribute(att)).booleanValue();
		} catch (Exception exc) {
		}
		return result;
	}

	public static double readDouble(Element elem, String att, double defValue) {
		double result = defValue;
		try {
			result = Double.parseDouble(elem.getAttribute(att));
		} catch (Exception exc) {
		}
		return result;
	}

	public static String readString(Element elem, String att, String defValue) {
		String result = defValue;
		try {
			result = elem.getAttribute(att);
		} catch (Exception exc) {
		}
		return result;
	}
}
