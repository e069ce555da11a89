/*
 * Provides a Swing document view where script text is edited, run through a javax.script engine
 * and its output shown, plus a plugin that registers this view and fills a "Scripts" menu with
 * runnable files. Text from the editor area, or a loaded file, goes to the current ScriptEngine;
 * results and errors are written into the output pane through two styled writers, with errors in
 * red. A tree beside them lists the engine-scope bindings and, by reflection, each bound object's
 * declared fields, constructors and methods. The static ScriptEngineManager and its global
 * bindings are shared by every editor instance and by the static runScript(File). setEngine must
 * run after initComponents, since it attaches writers to the output pane and refreshes the scope
 * tree.
 */
package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.Application;
import de.jalberex.AppFramework.DocumentView;
import de.jalberex.AppFramework.DocumentViewFac;
import de.jalberex.AppFramework.Plugin;
import de.jalberex.AppFramework.ViewMainPanel;
import de.jalberex.util.StyledStreams.StyledDocumentWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import other.ExampleFileFilter;

/**
 * One editor is built per document by ScriptingPlugin.createView; its whole UI is handed to the
 * DocumentView base through setContentPane.
 */
public class JavaScriptingEditor extends DocumentView {

	//Contants
	private static Dimension BUTTON_SIZE = new Dimension(28,28);
	// the engine manager
	private static ScriptEngineManager manager = new ScriptEngineManager();
	// the current script engine
	private ScriptEngine scriptengine;
	// current bindings list
	private Bindings bind;
	
	// the file thats opened in the editor
	private File scriptFile = null;
	// text area for editor panel
	private JTextArea editorarea;
	// text area for output panel
	private JTextPane outputarea;
	// tree for scope panel
	private JTree scopeTree;

	/**
	 * initManager runs first so the global bindings exist before an engine copies them.
	 * initComponents must come before setEngine, which needs outputarea and the scope tree.
	 */
	public JavaScriptingEditor(AppDocument doc, String title, ViewMainPanel mp) {
		super(title, doc, mp);
		initManager();
		initComponents();
		java.util.List<?> factories = manager.getEngineFactories();
		if (factories.size() > 0) {
			// Uses the first factory the manager reports; with no factories installed no engine is
			// selected.
			setEngine(((ScriptEngineFactory) factories.get(0)).getLanguageName());
		}
	}

	/**
	 * Layout: the toolbar on top; the editor above the output in a vertical split; that split left
	 * of the scope tree in a horizontal split.
	 */
	private void initComponents() {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(getToolBar(),BorderLayout.NORTH);
		
		// Center panel of editor window
		editorarea = new JTextArea();
		JScrollPane outerleftscroll = new JScrollPane();
		outerleftscroll.setViewportView(editorarea);
		outerleftscroll.setBorder(new LineBorder(Color.GRAY, 1));
		
		outputarea = new JTextPane();
		outputarea.setBackground(new Color(240, 220, 220));
		JScrollPane outerrightscroll = new JScrollPane();
		outerrightscroll.setViewportView(outputarea);
		outerrightscroll.setBorder(new LineBorder(Color.GRAY, 1));

		final JSplitPane innersplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				outerleftscroll, outerrightscroll);
		// A proportional divider location is applied against the pane's current size, so it is set
		// again once the view is shown (see the ancestor listener below).
		innersplit.setDividerLocation(0.5);
		
		JScrollPane propertyPane = new JScrollPane();
		propertyPane.setViewportView(getScopeTree());
		propertyPane.setBorder(new LineBorder(Color.GRAY, 1));
		
		final JSplitPane outersplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				innersplit, propertyPane);
		// 0.8 gives the left editor/output split 80% of the width and the scope tree the remaining
		// 20%.
		outersplit.setDividerLocation(0.8);
		p.add(outersplit,BorderLayout.CENTER);
		setContentPane(p);

		// When the view is added to a visible hierarchy the panes have real sizes, so re-applying
		// the ratios here makes the 50% and 80% splits take effect.
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				innersplit.setDividerLocation(0.5); 
				outersplit.setDividerLocation(0.8);
			}

			public void ancestorMoved(AncestorEvent event) {
			}

			public void ancestorRemoved(AncestorEvent event) {
			}
		});
	}

	/**
	 * Created once and cached. The root keeps no child list of its own: it reads `bind` on each
	 * query, so updateTree is enough to show changed bindings.
	 */
	private JTree getScopeTree() {
		if (scopeTree != null) {
			return scopeTree;
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Objects") {

			// fill children lazily (for current bind impl - not neccessary)
			public TreeNode getChildAt(int childIndex) {
				// Children are indexed in the key set's iteration order, and each call builds a
				// fresh ObjectNode. With keys "Application" and "Document", index 0 and 1 map to
				// those keys in that iteration order.
				String key = (String) bind.keySet().toArray()[childIndex];
				Object o = bind.get(key);
				return new ObjectNode(o,key);
			}

			public int getChildCount() {
				// Before any engine is set `bind` is null, so the root shows no children.
				if (bind == null) {
					return 0;
				}
				return bind.keySet().size();
			}
		};
		scopeTree = new JTree(root);
		// Picks an icon from the member kind (field, constructor, method) and its visibility. A
		// member that is none of private, protected or public keeps the default leaf icon, because
		// `icon` stays null.
		scopeTree.setCellRenderer(new DefaultTreeCellRenderer() {

			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				Member o = null;
				ImageIcon icon = null;
				if (value instanceof LeafNode) {
					o = (Member) ((LeafNode) value).getUserObject();
					if (o instanceof Field) {
						if (java.lang.reflect.Modifier.isPrivate(o
								.getModifiers())) {
							icon = Application.getIcon("attrib_pri.gif");
						} else if (java.lang.reflect.Modifier.isProtected(o
								.getModifiers())) {
							icon = Application.getIcon("attrib_pro.gif");
						} else if (java.lang.reflect.Modifier.isPublic(o
								.getModifiers())) {
							icon = Application.getIcon("attrib_pub.gif");
						}
					} else if (o instanceof Constructor) {
						if (java.lang.reflect.Modifier.isPrivate(o
								.getModifiers())) {
							icon = Application.getIcon("constr_pri.gif");
						} else if (java.lang.reflect.Modifier
								.isProtected(o.getModifiers())) {
							icon = Application.getIcon("constr_pro.gif");
						} else if (java.lang.reflect.Modifier.isPublic(o
								.getModifiers())) {
							icon = Application.getIcon("constr_pub.gif");
						}
					} else if (o instanceof Method) {
						if (java.lang.reflect.Modifier.isPrivate(o
								.getModifiers())) {
							icon = Application.getIcon("meth_pri.gif");
						} else if (java.lang.reflect.Modifier
								.isProtected(o.getModifiers())) {
							icon = Application.getIcon("meth_pro.gif");
						} else if (java.lang.reflect.Modifier.isPublic(o
								.getModifiers())) {
							icon = Application.getIcon("meth_pub.gif");
						}
					}
				}
				
				// The superclass sets the label text and default icon first; the custom icon is
				// applied afterwards so it is not overwritten.
				super.getTreeCellRendererComponent(tree, value, sel, expanded,
						leaf, row, hasFocus);
				if (icon != null) {
					this.setIcon(icon);
				}
				return this;
			}
		});
		
		return scopeTree;
	}

	private void initManager() {
		// These go into the shared manager's global bindings, so each new editor replaces
		// "Document" with its own document for every engine using those bindings.
		manager.put("Application", Application.getInstance());
		manager.put("Document", doc);
	}

	public String getLanguage() {
		return scriptengine.getFactory().getLanguageName();
	}

	/**
	 * Uses the first extension the factory lists; load and save filters are built from it.
	 */
	public String getFileExtension() {
		return scriptengine.getFactory().getExtensions().get(0);
	}

	private JToolBar getToolBar() {
		JToolBar toolbar = new JToolBar(); 
		toolbar.setFloatable(false);
		JButton run = new JButton();
		run.setIcon(Application.getIcon("run_exc.gif"));
		run.setToolTipText("Evaluate (Selection)");
		run.setPreferredSize(BUTTON_SIZE);
		run.addActionListener(new ActionListener() {

			// A script with a file is saved before it runs. Only the selected text is evaluated
			// when there is a selection, otherwise the whole editor. The output pane is cleared
			// first, and a non-null result is written through the engine's normal writer.
			public void actionPerformed(ActionEvent e) {
				if (scriptFile != null) {
					save(editorarea.getText());
				}
				String scripttext = editorarea.getSelectedText();
				if(scripttext == null || scripttext.length() <= 0) {
					scripttext = editorarea.getText();
				}
				outputarea.setText("");
				try {
					Object ret = scriptengine.eval(scripttext);
					if (ret != null) {
						scriptengine.getContext().getWriter().write(ret.toString());
					}
				} catch (ScriptException ex) {
					int line = ex.getLineNumber();
					int column = ex.getColumnNumber();
					if (column < 0) column = 0;
					// A line of 0 or less gives no position, so the caret is left where it is.
					if (line > 0) {
						try {
							editorarea.setCaretPosition(editorarea.getLineStartOffset(line - 1) + column);
							editorarea.requestFocusInWindow();								
						} catch (BadLocationException e1) {
							Application.getLogger(this).warning(e1.getMessage());
						}
					}
					try {
						scriptengine.getContext().getErrorWriter().write("\n" + ex.getMessage());
					} catch (IOException e1) {
						Application.getLogger(this).warning(e1.getMessage());
					}
				} catch (Exception ex) {
					try {
						scriptengine.getContext().getErrorWriter().write("\n" + ex.getMessage());
					} catch (IOException e1) {
						Application.getLogger(this).warning(e1.getMessage());
					}
					throw new RuntimeException(ex);
				}
			}

		});
		toolbar.add(run);

		JButton load = new JButton();
		load.setIcon(Application.getIcon("openfile.gif"));
		load.setToolTipText("Load...");
		load.setPreferredSize(BUTTON_SIZE);
		load.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// load returns "" on cancel, so the editor is replaced only when a non-empty file
				// was read.
				String filecontent = load(getFileExtension());
				if (filecontent != null && filecontent.length() > 0) {
					editorarea.setText(filecontent);
					editorarea.requestFocusInWindow();
				}
			}

		});
		toolbar.add(load);

		JButton save = new JButton();
		save.setIcon(Application.getIcon("save_edit.gif"));
		save.setToolTipText("Save");
		save.setPreferredSize(BUTTON_SIZE);
		save.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Without a current file, Save falls through to the Save As dialog.
				if (scriptFile != null) {
					save(editorarea.getText());
				} else {
					saveAs(editorarea.getText(), getFileExtension());
				}
			}

		});
		toolbar.add(save);

		JButton saveas = new JButton();
		saveas.setIcon(Application.getIcon("save_as_edit.gif"));
		saveas.setToolTipText("Save As...");
		saveas.setPreferredSize(BUTTON_SIZE);
		saveas.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				saveAs(editorarea.getText(), getFileExtension());
			}

		});
		toolbar.add(saveas);

		JButton clear = new JButton();
		clear.setToolTipText("Clear text");
		clear.setPreferredSize(BUTTON_SIZE);
		clear.setIcon(Application.getIcon("clear.gif"));
		clear.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int r = JOptionPane.showConfirmDialog(Application
						.getInstance().getMainFrame(), "Save editor contents?",
						"Clear", JOptionPane.YES_NO_CANCEL_OPTION);
				// Cancel or closing the dialog leaves everything unchanged. The final branch
				// empties the editor and forgets the file, so the next Save asks for a name.
				if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) {
					return;
				} else if (r == JOptionPane.YES_OPTION) {
					save(editorarea.getText());
				} else {
					editorarea.setText("");
					scriptFile = null;
				}
			}

		});
		toolbar.add(clear);

		JButton refreshObjTree = new JButton();
		refreshObjTree.setToolTipText("Refresh Object Tree");
		refreshObjTree.setPreferredSize(BUTTON_SIZE);
		refreshObjTree.setIcon(Application.getIcon("refresh_obj.gif"));
		refreshObjTree.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateTree();
			}

		});

		toolbar.addSeparator(new Dimension(20,0));

		toolbar.add(refreshObjTree);
		
		// Each item reads "Language (Engine)", built from the factory list in the manager's order.
		java.util.List<?> factories = manager.getEngineFactories();
		final JComboBox combo = new JComboBox();
		Iterator<?> it = factories.iterator();
		while (it.hasNext()) {
			ScriptEngineFactory sef = (ScriptEngineFactory) it.next();
			combo.addItem(sef.getLanguageName() + " (" + sef.getEngineName() + ")");
		}
		combo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String lang = combo.getSelectedItem().toString();
				// Keeps the text before the first "(": "Foo (Bar Engine)" becomes "Foo ", and
				// setEngine trims it to "Foo".
				lang = lang.substring(0,lang.indexOf("("));
				setEngine(lang);
			}

		});
		// Preferred width is three buttons (84 px) and the maximum is seven (196 px), so the
		// toolbar cannot stretch the combo box without limit.
		combo.setPreferredSize(new Dimension(BUTTON_SIZE.width*3,BUTTON_SIZE.height));
		combo.setMaximumSize(new Dimension(BUTTON_SIZE.width*7,BUTTON_SIZE.height));
		toolbar.add(combo);
		
		return toolbar;
	}

	/**
	 * @param lang language name or engine name of the script engine to use
	 */
	public void setEngine(String lang) {
		// get engine by language name
		lang = lang.trim();
		// getEngineByName matches a factory's registered short names, and an engine created this
		// way already carries the manager's global bindings.
		ScriptEngine engine = manager.getEngineByName(lang);
		if (engine == null) {
			// get engine by engine name
			java.util.List<?> factories = manager.getEngineFactories();
			Iterator<?> it = factories.iterator();
			while (it.hasNext()) {
				ScriptEngineFactory factory = (ScriptEngineFactory) it.next();
				// Fallback: an exact, case-sensitive match on the engine name. An engine taken
				// straight from its factory does not have the manager's bindings, so they are
				// attached by hand.
				if (factory.getEngineName().equals(lang)) {
					engine = factory.getScriptEngine();
					engine.setBindings(manager.getBindings(), ScriptContext.GLOBAL_SCOPE);
					break;
				}
			}
		}
		// If nothing matches, the names of all available engines are logged and the previous
		// engine, writers and tree stay as they were.
		if (engine == null) {
			String msg = "Could not find script engine: " + lang
					+ "\nAvailable engines:\n";
			java.util.List<?> facList = manager.getEngineFactories();
			Iterator<?> i = facList.iterator();
			while (i.hasNext()) {
				javax.script.ScriptEngineFactory sef = (ScriptEngineFactory) i
						.next();
				msg += sef.getEngineName() + ", ";
			}
			Application.getLogger(this).warning(msg);
			return;
		}
		this.scriptengine = engine;		
		
		// init global scope
		Bindings globalScope = engine.getBindings(ScriptContext.GLOBAL_SCOPE);
		// The global entries are copied into the engine scope at this moment, because the scope
		// tree reads only `bind`. Later changes to the global bindings are not copied.
		bind = engine.getBindings(ScriptContext.ENGINE_SCOPE);
		bind.putAll(globalScope);
		// init context
		ScriptContext sc = engine.getContext();
		// The normal and error writers both append to the same styled document, so results and
		// errors interleave in one pane and differ only in style.
		StyledDocumentWriter normal = new StyledDocumentWriter(outputarea.getStyledDocument());
		StyleConstants.setFontFamily(normal.getStyle(),"SansSerif");
		sc.setWriter(normal);
		StyledDocumentWriter error = new StyledDocumentWriter(outputarea.getStyledDocument());
		StyleConstants.setFontFamily(error.getStyle(),"SansSerif");
		StyleConstants.setForeground(error.getStyle(), Color.RED);
		sc.setErrorWriter(error);
		
		// `bind` now refers to the new engine's scope, so the tree must re-query it.
		updateTree();
	}

	/**
	 * @param string path of the script file
	 */
	public void runScript(String string) {
		// Running off the event thread is only logged; the script still runs.
		if (!SwingUtilities.isEventDispatchThread()) {
			Application.getLogger(this).warning("Scripts should be executed from Swing thread!");
		}
		try {
			// 1. load script
			StringBuffer scripttext = new StringBuffer();
			FileReader fr = new FileReader(string);
			BufferedReader br = new BufferedReader(fr);
			String row;
			// readLine drops line terminators, so every line, including the last, is re-joined
			// with "\n".
			while ((row = br.readLine()) != null) {
				scripttext.append(row + "\n");
			}
			br.close();
			// 2. evaluate in current scope
			Object ret = this.scriptengine.eval(scripttext.toString());
			if (ret != null) {
				JOptionPane.showMessageDialog(null, ret.toString(),
						"Script Answer", JOptionPane.ERROR_MESSAGE);
			}
		} catch (ScriptException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Script Error",
					JOptionPane.ERROR_MESSAGE);
		} catch (FileNotFoundException e1) {
			// Missing or unreadable files are not shown to the user but rethrown unchecked.
			throw new RuntimeException(e1);
		} catch (IOException e2) {
			throw new RuntimeException(e2);
		}
	}

	/**
	 * Opens a save dialog filtered to one extension. Without a current file it starts at the
	 * "scriptdir" preference, falling back to the user directory.
	 */
	public void saveAs(String scripttext, String ext) {
		String prefdir;
		if (scriptFile != null) {
			prefdir = scriptFile.getPath();
		} else {
			prefdir = Application.getPreferences()
					.get("scriptdir", Application.getUserDir());
		}
		JFileChooser chooser = new JFileChooser(prefdir);
		// Removing the accept-all filter leaves only the script filter in the chooser.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension(ext);
		filter.setDescription("Scripts");
		chooser.setFileFilter(filter);
		int returnval = chooser.showSaveDialog(null);
		if (returnval == JFileChooser.CANCEL_OPTION)
			return;
		File file = chooser.getSelectedFile();
		
		String filename = null;
		try {
			filename = file.getCanonicalPath();
		} catch (IOException e) {
			filename = "";
		}
		// The dot is searched only in the file's own name, so a dot in a folder name does not
		// count. Example: ".../a.b/test" has no dot in "test", so "." plus the extension is
		// appended.
		int posExt = file.getName().lastIndexOf('.') == -1 ? -1 : filename.lastIndexOf('.'); // a '.' of a folder is none
		String fileExt;
		if (posExt == -1) {
			// Datei hat keine Endung
			String neuerDateiname = (filename) + "." + ext;
			file = new File(neuerDateiname);
			fileExt = "." + ext;
		} else {
			fileExt = (filename).substring(posExt, filename.length());
		}
		// wenn sich die Endung der File geändert hat, Save as noch mal
		if (!(fileExt).toLowerCase().equals("." + ext)) {
			saveAs(scripttext, ext);
			return;
		}
		if (file != null && !file.isDirectory()) {
			// The chosen file becomes the editor's file before writing, so later Save and Run
			// write to it directly.
			scriptFile = file;
			save(scripttext);
		}

	}

	/**
	 * @param scripttext text to write into the current script file
	 */
	public void save(String scripttext) {
		// Without a current file nothing is written.
		if (scriptFile == null) { 
			return;
		}
		try {
			// Replaces the whole file with the text using the platform default charset; any
			// failure is printed and rethrown with a fixed message.
			FileWriter fw = new FileWriter(scriptFile);
			fw.write(scripttext);
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not save file.");
		}

	}

	/**
	 * loads a file via fileopendialog 
	 * @return the filecontents or "" 
	 */
	public String load(String ext) {
		try {
			String prefdir = Application.getPreferences().get("scriptdir",
					Application.getUserDir());

			JFileChooser chooser = new JFileChooser(prefdir);
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			ExampleFileFilter filter = new ExampleFileFilter();
			filter.addExtension(ext);
			filter.setDescription("Scripts");
			chooser.setFileFilter(filter);
			
			// Cancel returns "", which the Load button treats as nothing to show.
			int returnval = chooser.showOpenDialog(null);
			if (returnval == JFileChooser.CANCEL_OPTION) 
				return "";
			File file = chooser.getSelectedFile();
	
			StringBuffer scripttext = new StringBuffer();
			if (file != null && !file.isDirectory()) {
				// The file becomes the current file, and its path, not its folder, is stored as
				// "scriptdir". This is why the Scripts menu falls back to the parent when that
				// value is not a directory.
				scriptFile = file;
				Application.getPreferences()
							.put("scriptdir", file.getPath());
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String row;
				// Terminators are normalised: each line gets a single "\n", including the last.
				while ((row = br.readLine()) != null) {
					scripttext.append(row + "\n");
				}
				br.close();
			}
			return scripttext.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not load file.");
		}
	}

	/**
	 * @param file script file, its extension selects the engine
	 * @return false if the file name has no usable extension
	 */
	public static boolean runScript(File file) {
		// Static, so a script can run without any editor open. The engine is chosen by the file's
		// extension and gets "Application" and the active document.
		if (!SwingUtilities.isEventDispatchThread()) {
			Application.getLogger(JavaScriptingEditor.class).warning("Scripts should be executed from Swing thread!");
		}
		AppDocument doc = Application.getInstance().getActiveDocument();
		String filename = file.getName();
		int i = filename.lastIndexOf(".");
		if (i < 1 && i == filename.length()) {
			return false;
		}
		// Everything after the last dot is the extension: "report.js" has its dot at index 6, so
		// ext is "js".
		String ext = filename.substring(i + 1);
		ScriptEngine engine = manager.getEngineByExtension(ext);
		// engine.put stores into the engine scope of this fresh engine, so these values override
		// any global entries of the same names.
		engine.put("Application", Application.getInstance());
		engine.put("Document", doc);
		// try-with-resources closes the reader, and eval(Reader) reads the script straight from
		// it.
		try (FileReader reader = new FileReader(file)) {
			Object ret = engine.eval(reader);
			if (ret != null) {
				JOptionPane.showMessageDialog(null, ret.toString(),
						"Script Result", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (ScriptException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Script Error",
					JOptionPane.ERROR_MESSAGE);
		} catch (IOException e2) {
			Application.getLogger(doc).warning("Could not find scriptfile: " + filename);
		} 
		return true;
	}

	/**
	 * The root reads its children from `bind` on demand, so signalling a structure change makes
	 * the tree query the current bindings again.
	 */
	public void updateTree() {
		((DefaultTreeModel) getScopeTree().getModel())
				.nodeStructureChanged((TreeNode) getScopeTree().getModel()
						.getRoot());
	}

	/** Plugin Facility for dynamically loading plugins. */
	public static class ScriptingPlugin implements Plugin, DocumentViewFac {

		/**
		 * Found by name in the document menu bar and refilled each time it opens.
		 */
		private JMenu scriptMenu;

		/**
		 * Registers this object as a view factory, then turns the "Scripts" menu into a list of
		 * script files when that menu exists.
		 */
		public void initializePlugin() {
			Application.getInstance().getViewFacRegistry().add(this);
			// add scripts menu
			scriptMenu = Application.getInstance().getDocMenuBar().getMenu("Scripts");
			if (scriptMenu != null) {
				scriptMenu.setEnabled(true); // make enabled
				scriptMenu.addMenuListener(new MenuListener() {

					public void menuCanceled(MenuEvent e) {
					}

					public void menuDeselected(MenuEvent e) {
					}

					public void menuSelected(MenuEvent e) {
						// Items are rebuilt on every opening, so the menu follows files added or
						// removed since the last time.
						scriptMenu.removeAll(); // init
						String scriptdir = Application.getPreferences().get(
								"scriptdir", Application.getUserDir());
						File dirfile = new File(scriptdir);
						if (!dirfile.isDirectory()) {
							// "scriptdir" may hold a file path written by load, so its parent
							// folder is used then.
							dirfile = dirfile.getParentFile();
						}
						if (dirfile.isDirectory()) {
							// set item for each file
							File[] files = dirfile
									.listFiles(new FilenameFilter() {

										public boolean accept(File dir,
												String name) {
											// Keeps names whose extension some installed engine
											// claims: "a.txt" is listed only if an engine handles
											// "txt". A new engine is created per name just for
											// this test.
											int i = name.lastIndexOf(".");
											if (i < 1 && i == name.length()) {
												return false;
											}
											String ext = name.substring(i + 1);
											ScriptEngine e = manager
													.getEngineByExtension(ext);
											return (e != null);
										}
									});
							for (final File f : files) {
								JMenuItem mi = new JMenuItem();
								String filename = f.getName();
								mi.setText(filename);
								mi.setToolTipText("Execute script: "+filename);
								mi.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										// Runs through the static runScript(File), so the script
										// sees the active document, not a particular editor's.
										runScript(f);
									}
								});
								scriptMenu.add(mi);
							}
						}
					}
				});
			}
		}

		/**
		 * Nothing to undo: the registration and menu listener are left in place.
		 */
		public void finalizePlugin() {
		}

		/**
		 * Each call builds a new editor, which also points the shared "Document" binding at this
		 * document.
		 */
		public DocumentView createView(AppDocument doc, ViewMainPanel mp) {
			return new JavaScriptingEditor(doc, getTitle(), mp);
		}

		public Class getViewClass() {
			return JavaScriptingEditor.class;
		}

		public String getTitle() {
			return "Script Editor";
		}

	}

	/** Leaf node of the scopeTree */
	public class LeafNode extends DefaultMutableTreeNode {

		public LeafNode(Field field) {
			super(field);
		}

		public LeafNode(Constructor c) {
			super(c);
		}

		public LeafNode(Method m) {
			super(m);
		}

		/**
		 * Members have no children, so these nodes are always leaves.
		 */
		public int getChildCount() {
			return 0;
		}

		/**
		 * The label is the generic signature with package and class qualifiers and visibility
		 * words removed. Example: "public java.lang.String java.lang.Object.toString()" becomes
		 * "String toString()"; "static" and "final" remain.
		 */
		public String toString() {
			String string = "";
			Object o = super.getUserObject();
			if (o instanceof Field) {
				string = ((Field) o).toGenericString();
			} else if (o instanceof Constructor) {
				string = ((Constructor) o).toGenericString();
			} else {
				string = ((Method) o).toGenericString();
			}
			string = string.replaceAll("\\w*\\.","");
			string = string.replaceAll("private ","");
			string = string.replaceAll("protected ","");
			string = string.replaceAll("public ","");
			return string;
		}

	}

	/** First level node of the scopeTree, gives info of an object */
	public class ObjectNode extends DefaultMutableTreeNode {

		/**
		 * The binding name, shown in front of the class name in the label.
		 */
		String key;
		
		public ObjectNode(Object userObject, String key) {
			super(userObject);
			this.key = key;
		}

		/**
		 * Children are indexed fields first, then constructors, then methods of the runtime class,
		 * declared members only. Example: with 2 fields and 1 constructor, index 2 is constructor
		 * 0 and index 4 is method 4 - 2 - 1 = 1.
		 */
		public TreeNode getChildAt(int childIndex) {
			Class<?> clazz = super.getUserObject().getClass();
			if (childIndex < clazz.getDeclaredFields().length) {
				return new LeafNode(clazz.getDeclaredFields()[childIndex]);
			} else if (childIndex < (clazz
					.getDeclaredFields().length + clazz.getDeclaredConstructors().length)) {
				return new LeafNode(clazz.getDeclaredConstructors()[childIndex
						- clazz.getDeclaredFields().length]);
			} else {
				return new LeafNode(clazz.getDeclaredMethods()[childIndex
						- clazz.getDeclaredFields().length
						- clazz.getDeclaredConstructors().length]);
			}
		}

		public int getChildCount() {
			// A null-bound value has no class to inspect, so it shows no children and getChildAt
			// is never reached.
			if (getUserObject() == null) {
				return 0;
			}
			Class<?> clazz = getUserObject().getClass();
			return (clazz.getDeclaredConstructors().length
					+ clazz.getDeclaredFields().length + clazz
					.getDeclaredMethods().length);
		}

		/**
		 * Label "key(fully.qualified.ClassName)"; for a null value only "null" is shown, without
		 * the key.
		 */
		public String toString() {
			if (getUserObject() == null) {
				return "null";
			}
			String name = getUserObject().getClass().getName();
			return key + "(" + name + ")";
		}

	}
}
